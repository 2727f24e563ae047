/*
 * Holds the context part of a statement read from JSON: plain accessors for each field, plus two
 * methods that flatten the context activities. Both flattening methods walk every
 * ContextActivityType in enum order and read the list stored for each type in contextActivities.
 * getTincanContextActivities turns each entry into a TincanActivity tagged with its type, while
 * getContextActivityIds keeps only the ids, in a set. A null contextActivities, or a type with no
 * list, adds nothing, so both methods return an empty collection rather than null.
 */
package com.lorlator.appl.tincan.json;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lorlator.appl.tincan.ContextActivityType;
import com.lorlator.appl.tincan.TincanActivity;
import com.lorlator.view.annotation.FeatureType;
import com.lorlator.view.annotation.RequiresFeature;

import java.util.List;
import java.util.Map;
import java.util.Set;

@RequiresFeature(Condition=FeatureType.JSON)
public class TincanJsonContext {
	
	private String registration;
	private TincanJsonContextActivities contextActivities;
	private TincanJsonActor instructor;
	private TincanJsonActor team;
	private Map<String, Object> extensions;
	private String language;
	private String revision;
	
	public TincanJsonContextActivities getContextActivities() {
		return contextActivities;
	}
	
	public void setContextActivities(TincanJsonContextActivities contextActivities) {
		this.contextActivities = contextActivities;
	}

	public String getRegistration() {
		return registration;
	}

	public void setRegistration(String registration) {
		this.registration = registration;
	}

	/**
	 * Duplicates are kept: if two types each list activity id A, two records come back, in enum
	 * order.
	 */
	public List<TincanActivity> getTincanContextActivities() {
		List<TincanActivity> result = Lists.newArrayList();
		for (ContextActivityType ctx : ContextActivityType.values()) {
			result.addAll(getActivitiesByContextType(ctx));
		}
		return result;
	}
	
	private List<TincanActivity> getActivitiesByContextType(ContextActivityType ctx) {
		List<TincanActivity> result = Lists.newArrayList();
		// Guards against a missing contextActivities object and against a type that was never set,
		// which the deserializer leaves unset when its key is absent or JSON null.
		if (contextActivities != null && contextActivities.getActivities(ctx) != null) {
			for (TincanJsonObject activity : contextActivities.getActivities(ctx)) {
				// The first two constructor arguments are passed as null; only the type and the
				// activity id come from this entry.
				result.add(new TincanActivity(null, null, ctx, activity.getId()));
			}
		}
		return result;
	}	
	
	/**
	 * Unlike the list version, the HashSet drops repeats and loses order, so an id A listed under
	 * two types appears once.
	 */
	public Set<String> getContextActivityIds() {
		Set<String> result = Sets.newHashSet();
		for (ContextActivityType ctx : ContextActivityType.values()) {
			result.addAll(getActivityIdsByContextType(ctx));
		}
		return result;
	}
	
	private List<String> getActivityIdsByContextType(ContextActivityType ctx) {
		List<String> result = Lists.newArrayList();
		if (contextActivities != null && contextActivities.getActivities(ctx) != null) {
			for (TincanJsonObject activity : contextActivities.getActivities(ctx)) {
				result.add(activity.getId());
			}
		}
		return result;
	}

	public TincanJsonActor getInstructor() {
		return instructor;
	}

	public void setInstructor(TincanJsonActor instructor) {
		this.instructor = instructor;
	}

	public TincanJsonActor getTeam() {
		return team;
	}

	public void setTeam(TincanJsonActor team) {
		this.team = team;
	}

	public Map<String, Object> getExtensions() {
		return extensions;
	}

	public void setExtensions(Map<String, Object> extensions) {
		this.extensions = extensions;
	}

	public String getRevision() {
		return revision;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}
