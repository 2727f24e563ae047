/*
 * Holds a statement's context: registration, instructor, team, extensions, language, revision, and
 * context activities grouped by ActivityType. Two derived views walk ActivityType.values() in enum
 * order and ask contextActivities for each type's list. getTincanContextActivities turns each
 * listed object into a ContextActivity, and getContextActivityIds collects the object ids into a
 * set. Both return empty collections when contextActivities is null or holds no list for a type.
 */
package com.lorlator.appl.tincan.json;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.tincan.ActivityType;
import com.lorlator.appl.tincan.ContextActivity;
import com.lorlator.view.ar.Serialization;
import com.lorlator.view.ar.SerializationFormat;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Serialization(format=SerializationFormat.JSON)
public class TincanJsonContext
{
   private String registration;
   private TincanJsonContextActivities contextActivities;
   private TincanJsonActor instructor;
   private TincanJsonActor team;
   /**
    * Arbitrary extension values, stored and returned as the same map instance.
    */
   private Map<String, Object> extensions;
   private String language;
   private String revision;
   
   public TincanJsonContextActivities getContextActivities()
   {
      return contextActivities;
   }
   
   public void setContextActivities(TincanJsonContextActivities contextActivities)
   {
      this.contextActivities = contextActivities;
   }
   
   public String getRegistration()
   {
      return registration;
   }
   
   public void setRegistration(String registration)
   {
      this.registration = registration;
   }
   
   /**
    * Results come in enum order, then in list order within each type. When
    * TincanJsonActor.getFlags() returns non-null, the loop ends after the first type.
    */
   public List<ContextActivity> getTincanContextActivities()
   {
      String[] flags = TincanJsonActor.getFlags();
      List activities = Lists.newArrayList();
      ActivityType[] activityTypes = ActivityType.values();
      int length = activityTypes.length;
      for (int i = 0; i < length; ++i)
      {
         ActivityType activityType = activityTypes[i];
         activities.addAll(getActivitiesByContextType(activityType));
         if (flags != null)
         {
            break;
         }
      }
      return activities;
   }
   
   /**
    * Each ContextActivity gets null for its first two arguments, then the type and the object's
    * id. The do-while exits through the hasNext check once the iterator is exhausted.
    */
   private List<ContextActivity> getActivitiesByContextType(ActivityType activityType)
   {
      String[] flags = TincanJsonActor.getFlags();
      List activities = Lists.newArrayList();
      // getActivities returns null for a type that was never set, so this check keeps iterator()
      // from being called on null.
      if ((contextActivities != null) && (contextActivities.getActivities(activityType) != null))
      {
         Iterator iterator = contextActivities.getActivities(activityType).iterator();
         do
         {
            if (!iterator.hasNext())
            {
               return activities;
            }
            TincanJsonObject object = (TincanJsonObject)iterator.next();
            activities.add(new ContextActivity(null, null, activityType, object.getId()));
         }
         while (flags == null);
      }
      return activities;
   }
   
   /**
    * A HashSet collapses duplicates. For example, the same id listed under two types appears once,
    * in no guaranteed order.
    */
   public Set<String> getContextActivityIds()
   {
      Set ids = Sets.newHashSet();
      String[] flags = TincanJsonActor.getFlags();
      ActivityType[] activityTypes = ActivityType.values();
      int length = activityTypes.length;
      for (int i = 0; i < length; ++i)
      {
         ActivityType activityType = activityTypes[i];
         ids.addAll(getActivityIdsByContextType(activityType));
         if (flags != null)
         {
            break;
         }
      }
      return ids;
   }
   
   /**
    * Keeps duplicates and list order; only the caller's set removes duplicates.
    */
   private List<String> getActivityIdsByContextType(ActivityType activityType)
   {
      String[] flags = TincanJsonActor.getFlags();
      List ids = Lists.newArrayList();
      if ((contextActivities != null) && (contextActivities.getActivities(activityType) != null))
      {
         Iterator iterator = contextActivities.getActivities(activityType).iterator();
         do
         {
            if (!iterator.hasNext())
            {
               return ids;
            }
            TincanJsonObject object = (TincanJsonObject)iterator.next();
            ids.add(object.getId());
         }
         while (flags == null);
      }
      return ids;
   }
   
   public TincanJsonActor getInstructor()
   {
      return instructor;
   }
   
   public void setInstructor(TincanJsonActor instructor)
   {
      this.instructor = instructor;
   }
   
   public TincanJsonActor getTeam()
   {
      return team;
   }
   
   public void setTeam(TincanJsonActor team)
   {
      this.team = team;
   }
   
   public Map<String, Object> getExtensions()
   {
      return extensions;
   }
   
   public void setExtensions(Map<String, Object> extensions)
   {
      this.extensions = extensions;
   }
   
   public String getRevision()
   {
      return revision;
   }
   
   public void setRevision(String revision)
   {
      this.revision = revision;
   }
   
   public String getLanguage()
   {
      return language;
   }
   
   public void setLanguage(String language)
   {
      this.language = language;
   }
}
