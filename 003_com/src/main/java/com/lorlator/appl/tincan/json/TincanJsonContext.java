package com.lorlator.appl.tincan.json;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.tincan.ContextActivityType;
import com.lorlator.appl.tincan.ResourceDescriptor;
import com.lorlator.view.ViewSupport.BindingFormat;
import com.lorlator.view.ViewSupport.FormatBinding;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Context of a statement.
 */
@FormatBinding(format = BindingFormat.JSON)
public class TincanJsonContext {
    private String registration;
    private TincanJsonContextActivities contextActivities;
    private TincanJsonActor instructor;
    private TincanJsonActor team;
    private Map<String, Object> extensions;
    private String language;
    private String revision;
    
    /**
     * Gets the activities of the context.
     * 
     * @return the activities of the context
     */
    public TincanJsonContextActivities getContextActivities() {
        return contextActivities;
    }

    /**
     * Sets the contextActivities.
     * 
     * @param contextActivities the contextActivities to set
     */
    public void setContextActivities( TincanJsonContextActivities contextActivities ) {
        this.contextActivities = contextActivities;
    }

    /**
     * Gets the registration of the context.
     * 
     * @return the registration of the context
     */
    public String getRegistration() {
        return registration;
    }

    /**
     * Sets the registration.
     * 
     * @param registration the registration to set
     */
    public void setRegistration( String registration ) {
        this.registration = registration;
    }

    /**
     * Gets the {@link TincanJsonContextActivities} map as a list of
     * {@link ResourceDescriptor} objects.
     * 
     * @return {@link List} of converted activities
     */
    public List<ResourceDescriptor> getTincanContextActivities() {
        List<ResourceDescriptor> resultList = Lists.newArrayList();
        for ( ContextActivityType type : ContextActivityType.values() ) {
            resultList.addAll( getActivitiesByContextType( type ) );
        }
        return resultList;
    }

    // Converts the activities of one type; empty when there are none.
    private List<ResourceDescriptor> getActivitiesByContextType( ContextActivityType type
        )
    {
        List<ResourceDescriptor> resultList = Lists.newArrayList();
        if ( contextActivities != null
            && contextActivities.getActivities( type ) != null ) {
            for ( TincanJsonObject object : contextActivities
                    .getActivities( type ) ) {
                resultList.add( new ResourceDescriptor( null, null, type,
                    object.getId() ) );
            }
        }
        return resultList;
    }

    /**
     * Gets {@link #contextActivities}' {@link TincanJsonObject} ids as a
     * {@link Set}.
     * 
     * @return {@link Set} of activity ids
     */
    public Set<String> getContextActivityIds() {
        Set<String> resultSet = Sets.newHashSet();
        for ( ContextActivityType type : ContextActivityType.values() ) {
            resultSet.addAll( getActivityIdsByContextType( type ) );
        }
        return resultSet;
    }

    // Collects the ids of the activities of one type; empty when there are none.
    private List<String> getActivityIdsByContextType( ContextActivityType type ) {
        List<String> resultList = Lists.newArrayList();
        if ( contextActivities != null
            && contextActivities.getActivities( type ) != null ) {
            for ( TincanJsonObject object : contextActivities
                    .getActivities( type ) ) {
                resultList.add( object.getId() );
            }
        }
        return resultList;
    }

    /**
     * @return the instructor
     */
    public TincanJsonActor getInstructor() {
        return instructor;
    }

    /**
     * @param instructor the instructor to set
     */
    public void setInstructor( TincanJsonActor instructor ) {
        this.instructor = instructor;
    }

    /**
     * @return the team
     */
    public TincanJsonActor getTeam() {
        return team;
    }

    /**
     * @param team the team to set
     */
    public void setTeam( TincanJsonActor team ) {
        this.team = team;
    }

    /**
     * @return the extensions
     */
    public Map<String, Object> getExtensions() {
        return extensions;
    }

    /**
     * @param extensions the extensions to set
     */
    public void setExtensions( Map<String, Object> extensions ) {
        this.extensions = extensions;
    }

    /**
     * @return the revision
     */
    public String getRevision() {
        return revision;
    }

    /**
     * @param revision the revision to set
     */
    public void setRevision(String revision) {
        this.revision = revision;
    }

    /**
     * @return the language
     */
    public String getLanguage() {
        return language;
    }

    /**
     * @param language the language to set
     */
    public void setLanguage(String language) {
        this.language = language;
    }
}
