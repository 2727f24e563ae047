/*
 * Keeps the context activity lists keyed by ContextActivityType in a map, so each type, such as a
 * parent or grouping list, is stored and read independently.
 */
package com.lorlator.appl.tincan.json;

import com.lorlator.appl.tincan.ContextActivityType;
import com.lorlator.view.ViewAnnotations.SerializationAnnotation;
import com.lorlator.view.ViewAnnotations.SerializationFormat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SerializationAnnotation(format = SerializationFormat.JSON)
public class TincanJsonContextActivities {

  private Map<ContextActivityType, List<TincanJsonObject>> activitiesMap;

  public TincanJsonContextActivities() {
    this.activitiesMap = new HashMap<ContextActivityType, List<TincanJsonObject>>();
  }

  /**
   * Returns null, not an empty list, when the type was never set. Callers must check for null.
   */
  public List<TincanJsonObject> getActivities(ContextActivityType type) {
    if (this.activitiesMap.containsKey(type)) {
      return this.activitiesMap.get(type);
    }
    return null;
  }

  public void setActivities(ContextActivityType type, List<TincanJsonObject> activities) {
    // Replaces any earlier list for the type. A null list is stored as given.
    this.activitiesMap.put(type, activities);
  }
  
}
