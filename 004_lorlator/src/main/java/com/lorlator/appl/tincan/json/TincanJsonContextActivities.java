/*
 * Maps each ActivityType to its list of objects in a HashMap. setActivities replaces any earlier
 * list for that type, and getActivities returns the stored list itself, not a copy.
 */
package com.lorlator.appl.tincan.json;

import com.lorlator.appl.tincan.ActivityType;
import com.lorlator.view.ar.Serialization;
import com.lorlator.view.ar.SerializationFormat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Serialization(format=SerializationFormat.JSON)
public class TincanJsonContextActivities
{
   private Map<ActivityType, List<TincanJsonObject>> activitiesMap = new HashMap<>();
   
   /**
    * Returns null both for a type never set and for a type explicitly set to a null list.
    */
   public List<TincanJsonObject> getActivities(ActivityType activityType)
   {
      if (activitiesMap.containsKey(activityType))
      {
         return activitiesMap.get(activityType);
      }
      return null;
   }
   
   public void setActivities(ActivityType activityType, List<TincanJsonObject> activities)
   {
      activitiesMap.put(activityType, activities);
   }
}
