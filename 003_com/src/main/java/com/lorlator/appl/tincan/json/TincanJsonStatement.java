package com.lorlator.appl.tincan.json;

import com.lorlator.view.ViewSupport.BindingFormat;
import com.lorlator.view.ViewSupport.FormatBinding;

/**
 * A Tin Can statement.
 */
@FormatBinding(format = BindingFormat.JSON)
public class TincanJsonStatement {
    /**
     * The id assigned to this statement.
     */
    private String id;
    /**
     * Actor of the statement.
     */
    private TincanJsonActor actor;
    /**
     * Verb of the statement.
     */
    private TincanJsonVerb verb;
    private TincanJsonContext context;
    private TincanJsonObject object;
    private TincanJsonResult result;
    private String timestamp;
    private String stored;
    private TincanJsonActor authority;

    /**
     * Gets the id.
     * 
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the actor.
     * 
     * @return the actor
     */
    public TincanJsonActor getActor() {
        return actor;
    }

    /**
     * Gets the verb.
     * 
     * @return the verb
     */
    public TincanJsonVerb getVerb() {
        return verb;
    }

    /**
     * Gets the context.
     * 
     * @return the context
     */
    public TincanJsonContext getContext() {
        return context;
    }

    /**
     * Gets the object.
     * 
     * @return the object
     */
    public TincanJsonObject getObject() {
        return object;
    }

    /**
     * Sets the id.
     * 
     * @param id the id to set
     */
    public void setId( String id ) {
        this.id = id;
    }

    /**
     * Sets the actor.
     * 
     * @param actor the actor to set
     */
    public void setActor( TincanJsonActor actor ) {
        this.actor = actor;
    }

    /**
     * Sets the verb.
     * 
     * @param verb the verb to set
     */
    public void setVerb( TincanJsonVerb verb ) {
        this.verb = verb;
    }

    /**
     * Sets the context.
     * 
     * @param context the context to set
     */
    public void setContext( TincanJsonContext context ) {
        this.context = context;
    }

    /**
     * Sets the object.
     * 
     * @param object the object to set
     */
    public void setObject( TincanJsonObject object ) {
        this.object = object;
    }

    /**
     * @return the result
     */
    public TincanJsonResult getResult() {
        return result;
    }

    /**
     * @param result the result to set
     */
    public void setResult( TincanJsonResult result ) {
        this.result = result;
    }

    /**
     * @return the timestamp
     */
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * @param timestamp the timestamp to set
     */
    public void setTimestamp( String timestamp ) {
        this.timestamp = timestamp;
    }

    /**
     * @return the stored
     */
    public String getStored() {
        return stored;
    }

    /**
     * @param stored the stored to set
     */
    public void setStored( String stored ) {
        this.stored = stored;
    }

    /**
     * @return the authority
     */
    public TincanJsonActor getAuthority() {
        return authority;
    }

    /**
     * @param authority the authority to set
     */
    public void setAuthority( TincanJsonActor authority ) {
        this.authority = authority;
    }
}
