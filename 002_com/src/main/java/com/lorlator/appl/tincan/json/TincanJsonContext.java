/*
 * Holds the context part of a Tin Can statement as a bean mapped to and from JSON, and flattens
 * its context activities into either TincanActivity objects or a set of ids. Both flattenings walk
 * every ContextActivityType in enum order and read each type's list from the shared
 * TincanJsonContextActivities holder. A missing holder or a missing list contributes nothing for
 * that type, so callers always get a collection back, never null.
 */
package com.lorlator.appl.tincan.json;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.tincan.TincanActivity;
import com.lorlator.appl.tincan.ContextActivityType;
import com.lorlator.view.ViewAnnotations.SerializationAnnotation;
import com.lorlator.view.ViewAnnotations.SerializationFormat;

import java.util.List;
import java.util.Map;
import java.util.Set;

@SerializationAnnotation(format = SerializationFormat.JSON)
public class TincanJsonContext {

  private String registration;
  private TincanJsonContextActivities contextActivities;
  private TincanJsonActor instructor;
  private TincanJsonActor team;
  private Map<String, Object> extensions;
  private String language;
  private String revision;

  public TincanJsonContextActivities getContextActivities() {
    return this.contextActivities;
  }

  public void setContextActivities(TincanJsonContextActivities contextActivities) {
    this.contextActivities = contextActivities;
  }

  public String getRegistration() {
    return this.registration;
  }

  public void setRegistration(String registration) {
    this.registration = registration;
  }

  /**
   * The result concatenates the types in ContextActivityType.values() order. An activity listed
   * under two types appears twice, once tagged with each type.
   */
  public List<TincanActivity> getTincanContextActivities() {
    List<TincanActivity> result = Lists.newArrayList();
    for (ContextActivityType type: ContextActivityType.values()) {
      result.addAll(getActivitiesByContextType(type));
    }
    return result;
  }

  /**
   * Only the type and the JSON id are filled in, and the other two constructor arguments stay
   * null. Returns an empty list rather than null.
   */
  private List<TincanActivity> getActivitiesByContextType(ContextActivityType type) {
    List<TincanActivity> result = Lists.newArrayList();
    // Both guards are needed because getActivities returns null for a type that was never set, and
    // also for a type that was set to a null list.
    if (this.contextActivities == null ||
        this.contextActivities.getActivities(type) == null) {
      return result;
    }
    for (TincanJsonObject object: this.contextActivities.getActivities(type)) {
      TincanActivity activity = new TincanActivity(
          null,
          null,
          type,
          object.getId());
      result.add(activity);
    }
    return result;
  }

  /**
   * Unlike getTincanContextActivities, duplicates collapse here. An id listed under two types
   * gives one entry, and the HashSet gives no defined order.
   */
  public Set<String> getContextActivityIds() {
    Set<String> result = Sets.newHashSet();
    for (ContextActivityType type: ContextActivityType.values()) {
      result.addAll(getActivityIdsByContextType(type));
    }
    return result;
  }
  
  private List<String> getActivityIdsByContextType(ContextActivityType type) {
    List<String> result = Lists.newArrayList();
    if (this.contextActivities == null ||
        this.contextActivities.getActivities(type) == null) {
      return result;
    }
    for (TincanJsonObject object: this.contextActivities.getActivities(type)) {
      result.add(object.getId());
    }
    return result;
  }
  
  public TincanJsonActor getInstructor() {
    return this.instructor;
  }

  public void setInstructor(TincanJsonActor instructor) {
    this.instructor = instructor;
  }

  public TincanJsonActor getTeam() {
    return this.team;
  }

  public void setTeam(TincanJsonActor team) {
    this.team = team;
  }

  /**
   * Free-form values keyed by string and passed through as parsed. Null when the JSON had no
   * extensions.
   */
  public Map<String, Object> getExtensions() {
    return this.extensions;
  }

  public void setExtensions(Map<String, Object> extensions) {
    this.extensions = extensions;
  }

  public String getRevision() {
    return this.revision;
  }

  public void setRevision(String revision) {
    this.revision = revision;
  }

  public String getLanguage() {
    return this.language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }
  
}
