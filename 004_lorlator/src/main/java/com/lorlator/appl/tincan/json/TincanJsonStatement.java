/*
 * Top-level statement bean that ties together the id, actor, verb, object, optional result and
 * context, two time strings, and an authority. Every field is a plain reference stored by its
 * setter without checks, so a bean can be partly filled.
 */
package com.lorlator.appl.tincan.json;

import com.lorlator.view.ar.Serialization;
import com.lorlator.view.ar.SerializationFormat;

@Serialization(format=SerializationFormat.JSON)
public class TincanJsonStatement
{
   private String id;
   private TincanJsonActor actor;
   private TincanJsonVerb verb;
   /**
    * Null until set; callers reading context activities through it must check for null first.
    */
   private TincanJsonContext context;
   private TincanJsonObject object;
   /**
    * Optional outcome; stays null when no result was given.
    */
   private TincanJsonResult result;
   /**
    * Timestamp and stored are kept as raw strings and are never parsed or checked here.
    */
   private String timestamp;
   private String stored;
   /**
    * Typed as an actor, not as the deprecated TincanJsonAuthority wrapper.
    */
   private TincanJsonActor authority;
   
   public String getId()
   {
      return id;
   }
   
   public TincanJsonActor getActor()
   {
      return actor;
   }
   
   public TincanJsonVerb getVerb()
   {
      return verb;
   }
   
   public TincanJsonContext getContext()
   {
      return context;
   }
   
   public TincanJsonObject getObject()
   {
      return object;
   }
   
   public void setId(String id)
   {
      this.id = id;
   }
   
   public void setActor(TincanJsonActor actor)
   {
      this.actor = actor;
   }
   
   public void setVerb(TincanJsonVerb verb)
   {
      this.verb = verb;
   }
   
   public void setContext(TincanJsonContext context)
   {
      this.context = context;
   }
   
   public void setObject(TincanJsonObject object)
   {
      this.object = object;
   }
   
   public TincanJsonResult getResult()
   {
      return result;
   }
   
   public void setResult(TincanJsonResult result)
   {
      this.result = result;
   }
   
   public String getTimestamp()
   {
      return timestamp;
   }
   
   public void setTimestamp(String timestamp)
   {
      this.timestamp = timestamp;
   }
   
   public String getStored()
   {
      return stored;
   }
   
   public void setStored(String stored)
   {
      this.stored = stored;
   }
   
   public TincanJsonActor getAuthority()
   {
      return authority;
   }
   
   public void setAuthority(TincanJsonActor authority)
   {
      this.authority = authority;
   }
}
