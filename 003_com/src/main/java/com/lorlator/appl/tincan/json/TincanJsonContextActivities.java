package com.lorlator.appl.tincan.json;

import com.lorlator.appl.tincan.ContextActivityType;
import com.lorlator.view.ViewSupport.BindingFormat;
import com.lorlator.view.ViewSupport.FormatBinding;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activities of a {@link TincanJsonContext}, grouped by {@link ContextActivityType}.
 */
@FormatBinding(format = BindingFormat.JSON)
public class TincanJsonContextActivities {
    private Map<ContextActivityType, List<TincanJsonObject>> activitiesMap;

    /**
     * Constructor.
     */
    public TincanJsonContextActivities() {
        activitiesMap = new HashMap<ContextActivityType, List<TincanJsonObject>>();
    }

    /**
     * Gets the activities of the given type.
     * 
     * @param type activity type
     * @return the objects, or <code>null</code> if none are set for the type
     */
    public List<TincanJsonObject>
        getActivities( ContextActivityType type )
    {
        return activitiesMap.containsKey( type ) ? activitiesMap.get( type )
            : null;
    }

    /**
     * Sets the activities of the given type.
     * 
     * @param type activity type
     * @param contextCategoryList activities of the type
     */
    public void setActivities( ContextActivityType type,
            List<TincanJsonObject> contextCategoryList )
    {
        activitiesMap.put( type, contextCategoryList );
    }
}
