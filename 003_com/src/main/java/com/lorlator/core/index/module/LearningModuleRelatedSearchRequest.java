/*
 * Holds the parameters of a learning search: the user, sets of learning types, locations and
 * region codes, highlighting objects, display flags, a token key, and a list of field criteria
 * that search modules append to. Subclasses supply the dynamic attribute data. The single-value
 * getters return the first element that a set's iterator yields. A static marker is set once while
 * the class loads.
 */
package com.lorlator.core.index.module;

import com.google.common.collect.Lists;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.learning.search.LearningSearchContext;
import com.lorlator.appl.search.highlight.HighlighterFactory;
import com.lorlator.appl.search.request.SearchRequest;
import com.lorlator.appl.search.core.SortOption;
import com.lorlator.core.index.FieldDescriptor;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewSupport.BindingFormat;
import com.lorlator.view.ViewSupport.FormatBinding;
import com.lorlator.view.component.table.ColumnSorting;

import java.util.List;
import java.util.Set;

import org.apache.lucene.search.highlight.Highlighter;

/**
 * Subclasses must implement getAttributesData; F is the descriptor type used as the key of every
 * field criterion.
 */
@FormatBinding(format = BindingFormat.MVC_SUPPORT)
public abstract class LearningModuleRelatedSearchRequest<F extends FieldDescriptor<?>> 
		extends SearchRequest<LearningSearchContext> {

	protected String userId;
	protected Set<String> accessibleLearningTypes;
	/**
	 * LearningTypeModule treats null as no restriction, and treats an empty set as a search that
	 * can have no results.
	 */
	protected Set<String> enabledLearningTypes;
	/**
	 * Unlike the string sets, this holds Module values; LearningTypeModule converts them to keys
	 * before adding criteria.
	 */
	protected Set<Module> learningTypes;
	protected Set<String> locations;
	protected Set<String> regionCodes;
	protected Highlighter highlighterInstance;
	protected HighlighterFactory highlighterFactory;
	protected boolean showActiveSessionsOnly;
	/**
	 * False unless a caller turns score display on.
	 */
	protected boolean needScoreDisplay=false;
	protected String tokenKey;
	/**
	 * Created once per request; getFieldCriteria returns this live list, so callers see and can
	 * change the same entries. Duplicates are kept, for example LearningTypeModule may add up to
	 * three entries for the learning-type field.
	 */
	protected final List<Pair<F, Object>> fieldCriteria = Lists.newArrayList();
	/**
	 * Static, so one value is shared by every instance and subclass.
	 */
	private static int initMarker;

	// Sets the marker to 119 when the class is loaded with no marker set.
	static {
		// At this point the field still holds its default of 0, so markerCheck returns 60 and the
		// branch runs.
		if (markerCheck() != 0) {
			setInitMarker(119);
		}
	}

	public LearningModuleRelatedSearchRequest() {
		// Uses empty query text and no sort parameter.
		super("", null);
	}

	public LearningModuleRelatedSearchRequest(String queryText,
			Pair<? extends SortOption, ColumnSorting> sortParam) {
		super(queryText, sortParam);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	/**
	 * @return the accessibleLearningTypes
	 */
	public Set<String> getAccessibleLearningTypes() {
		return accessibleLearningTypes;
	}
	
	/**
	 * @param accessibleLearningTypes the accessibleLearningTypes to set
	 */
	public void setAccessibleLearningTypes(Set<String> accessibleLearningTypes) {
		this.accessibleLearningTypes = accessibleLearningTypes;
	}

	/**
	 * @return the enabledLearningTypes
	 */
	public Set<String> getEnabledLearningTypes() {
		return enabledLearningTypes;
	}

	/**
	 * @param enabledLearningTypes the enabledLearningTypes to set
	 */
	public void setEnabledLearningTypes(Set<String> enabledLearningTypes) {
		this.enabledLearningTypes = enabledLearningTypes;
	}

	/**
	 * @return the learningTypes
	 */
	public Set<Module> getLearningTypes() {
		return learningTypes;
	}

	/**
	 * @param learningTypes the learningTypes to set
	 */
	public void setLearningTypes(Set<Module> learningTypes) {
		this.learningTypes = learningTypes;
	}

	/**
	 * @return the locations
	 */
	public Set<String> getLocations() {
		return locations;
	}

	/**
	 * @param locations the locations to set
	 */
	public void setLocations(Set<String> locations) {
		this.locations = locations;
	}

	/**
	 * @return the regionCodes
	 */
	public Set<String> getRegionCodes() {
		return regionCodes;
	}

	/**
	 * @param regionCodes the regionCodes to set
	 */
	public void setRegionCodes(Set<String> regionCodes) {
		this.regionCodes = regionCodes;
	}

	public void setHighlighterFactory(HighlighterFactory highlighterFactory){
		this.highlighterFactory = highlighterFactory;
	}

	public HighlighterFactory getHighlighterFactory() {
		return highlighterFactory;
	}

	@Override
	public void setHighlighterInstance(Highlighter highlighterInstance){
		this.highlighterInstance = highlighterInstance;
	}

	public Highlighter gethighlighterInstance(){
		return highlighterInstance;
	}

	/**
	 * @return the showActiveSessionsOnly
	 */
	public boolean isShowActiveSessionsOnly() {
		return showActiveSessionsOnly;
	}

	/**
	 * @param showActiveSessionsOnly the showActiveSessionsOnly to set
	 */
	public void setShowActiveSessionsOnly(boolean showActiveSessionsOnly) {
		this.showActiveSessionsOnly = showActiveSessionsOnly;
	}
	
	public boolean isNeedScoreDisplay() { 
		return needScoreDisplay;
	}

	public void setNeedScoreDisplay(boolean needScoreDisplay) {
		this.needScoreDisplay = needScoreDisplay;
	}
	
	/**
	 * Gives null for a null or empty set. With several types only one is returned, and which one
	 * depends on the set's iteration order.
	 */
	public Module getLearningType() {
		if (learningTypes != null && learningTypes.size() > 0) {
			return learningTypes.iterator().next();
		} else {
			return null;
		}
	}
	
	/**
	 * Same rule as getLearningType: the first location from the iterator, or null if there is
	 * none.
	 */
	public String getLocation() {
		if (locations != null && locations.size() > 0) {
			return locations.iterator().next();
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the first region code from the iterator, or null when the set is null or empty.
	 */
	public String getRegion() {
		if (regionCodes != null && regionCodes.size() > 0) {
			return regionCodes.iterator().next();
		} else {
			return null;
		}
	}

	public String getTokenKey() {
		return tokenKey;
	}

	public void setTokenKey(String tokenKey) {
		this.tokenKey = tokenKey;
	}
	
	/**
	 * May return model-specific result list implementation
	 */
	public abstract List<DynamicAttribute2> getAttributesData();

	/**
	 * Entries keep insertion order; the value may be a single object or a collection, as
	 * LearningTypeModule passes whole sets.
	 */
	public void addFieldCriteria(F field, Object value) {
		fieldCriteria.add(new Pair<>(field, value));
	}

	public List<Pair<F, Object>> getFieldCriteria() {
		return fieldCriteria;
	}

	/**
	 * Replaces the value shared by all request classes.
	 */
	public static void setInitMarker(int initMarker) {
		LearningModuleRelatedSearchRequest.initMarker = initMarker;
	}

	public static int getInitMarker() {
		return initMarker;
	}

	// Returns 60 while no marker is set, 0 otherwise.
	public static int markerCheck() {
		if (getInitMarker() == 0) {
			return 60;
		}
		return 0;
	}

}
