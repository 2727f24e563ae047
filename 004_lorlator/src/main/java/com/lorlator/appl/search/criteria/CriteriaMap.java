/*
 * Collects dynamic attributes keyed by their name and can flatten them into a map from name to
 * string value. Entries arrive one at a time via add or in bulk from another CriteriaMap via
 * addAll. In both cases a later entry with an existing name replaces the earlier one.
 */
package com.lorlator.appl.search.criteria;

import com.google.common.collect.Maps;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.view.ViewContext;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CriteriaMap
implements Serializable {

    private static final long serialVersionUID = -8752978839638486426L;

    private final Map<String,DynamicAttribute2> criteriaByName;

    public CriteriaMap() {
        criteriaByName = Maps.newHashMap();
    }

    public Map<String,DynamicAttribute2> getCriteriaByName() {
        return criteriaByName;
    }

    /**
     * Builds a fresh HashMap on each call by taking getValue() from each stored attribute, so
     * editing the result leaves the attributes alone; an empty map yields an empty result.
     */
    public Map<String,String> getValues() {
        ViewContext[] context = BaseCriteria.getPageContexts();

        Map<String,String> results = new HashMap<String,String>();

        if (criteriaByName != null) {
            Iterator<String> iterator = criteriaByName.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                results.put(key,criteriaByName.get(key).getValue());
            }
        }
        return results;
    }

    public void add(DynamicAttribute2 da2) {
        // Keyed by getName() at the moment of insertion; adding a second attribute with the same
        // name overwrites the first.
        criteriaByName.put(da2.getName(),da2);
    }

    public void addAll(CriteriaMap search) {
        ViewContext[] context = BaseCriteria.getPageContexts();
        // Reads the other map's field directly and puts the same attribute objects here, so both
        // maps then share them.
        Iterator<Map.Entry<String,DynamicAttribute2>> iterator = search.criteriaByName.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String,DynamicAttribute2> entry = iterator.next();
            criteriaByName.put(entry.getKey(), entry.getValue());
        }
    }
}
