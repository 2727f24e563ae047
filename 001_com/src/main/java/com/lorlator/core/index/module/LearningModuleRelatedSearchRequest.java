/*
 * Holds the parameters of a learning module search on top of SearchResult<Condition>. These
 * include the requesting user, learning type sets, locations, region codes, highlighting, display
 * switches, a token key and a list of typed field/value criteria. Setters store what they are
 * given, and getters return it as held. Subclasses supply the dynamic attribute data, and a static
 * flag shared by every instance is turned on when the class loads.
 */
package com.lorlator.core.index.module;

import com.google.common.collect.Lists;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.loader.model.Condition;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.search.highlight.HighlighterFactory;
import com.lorlator.appl.search.layout.SearchCriteria;
import com.lorlator.appl.search.layout.SearchResult;
import com.lorlator.core.index.FieldDef;
import com.lorlator.util.Pair;
import com.lorlator.view.annotations.FeatureType;
import com.lorlator.view.annotations.RequiresFeature;
import com.lorlator.view.component.table.ColumnSorting;

import java.util.List;
import java.util.Set;

import org.apache.lucene.search.highlight.Highlighter;

@RequiresFeature(value = FeatureType.MVC_SUPPORT)
public abstract class LearningModuleRelatedSearchRequest<F extends FieldDef<?>> extends SearchResult<Condition> {

    protected String userId;
   
    protected Set<String> accessibleLearningTypes;
    protected Set<String> enabledLearningTypes;   
    
    protected Set<NavPage> learningTypes;

    protected Set<String> locations;
    protected Set<String> regionCodes;

    protected HighlighterFactory highlighterFactory;
    protected Highlighter highlighterInstance;

    protected boolean showActiveSessionsOnly;
    protected boolean needScoreDisplay=false;

    protected String tokenKey;

    /**
     * Created once per instance and appended to by addFieldCriteria. The getter hands back this
     * same list, so changes a caller makes to it change the request.
     */
    protected final List<Pair<F, Object>> fieldCriteria = Lists.newArrayList();

    private static boolean initialized = false;
    // marks the class as initialized when it is first loaded
    static {
        // The field initializer runs first and sets the flag to false, so this test is true on
        // load and the flag ends up true.
        if (isUninitialized()) {
            setInitialized(true);
        }
    }

    /**
     * Passes an empty page title and null criteria to SearchResult.
     */
    public LearningModuleRelatedSearchRequest() {
        super("", null);
    }

    public LearningModuleRelatedSearchRequest(String pageTitle, Pair<? extends SearchCriteria, ColumnSorting> criteria) {
        super(pageTitle, criteria);
    }

    public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Set<String> getAccessibleLearningTypes() {
		return accessibleLearningTypes;
	}

	public void setAccessibleLearningTypes(Set<String> accessibleLearningTypes) {
		this.accessibleLearningTypes = accessibleLearningTypes;
	}

	public Set<String> getEnabledLearningTypes() {
		return enabledLearningTypes;
	}

	public void setEnabledLearningTypes(Set<String> enabledLearningTypes) {
		this.enabledLearningTypes = enabledLearningTypes;
	}

	public Set<NavPage> getLearningTypes() {
		return learningTypes;
	}

	public void setLearningTypes(Set<NavPage> learningTypes) {
		this.learningTypes = learningTypes;
	}

	public Set<String> getLocations() {
		return locations;
	}

	public void setLocations(Set<String> locations) {
		this.locations = locations;
	}

	public Set<String> getRegionCodes() {
		return regionCodes;
	}

	public void setRegionCodes(Set<String> regionCodes) {
		this.regionCodes = regionCodes;
	}

	public void setHighlighterFactory(HighlighterFactory fac) {
        this.highlighterFactory = fac;
    }

    public HighlighterFactory getHighlighterFactory() {
        return highlighterFactory;
    }

    /**
     * Stores the highlighter in this class's own field, which gethighlighterInstance returns; the
     * parent's version of this setter is not called from here.
     */
    @Override
    public void setHighlighterInstance(Highlighter highlighterInstance) {
        this.highlighterInstance  = highlighterInstance;
    }

    public Highlighter gethighlighterInstance() {
        return highlighterInstance;
    }

	public boolean isShowActiveSessionsOnly() {
		return showActiveSessionsOnly;
	}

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
     * Returns null when the set is null or empty, and otherwise its first element in iteration
     * order, so with an unordered set the chosen entry is not fixed; getLocation and getRegion
     * work the same way.
     */
    public NavPage getLearningType() {
        if (learningTypes!= null && learningTypes.size() > 0) { //use first one
            return learningTypes.iterator().next();
        }
        return null;
    }

    public String getLocation() {
        if (locations!= null && locations.size() > 0) { //use first one
            return locations.iterator().next();
        }
        return null;
    }

    public String getRegion() {
        if (regionCodes!= null && regionCodes.size() > 0) { //use first one
            return regionCodes.iterator().next();
        }
        return null;
    }

    public String getTokenKey() {
        return tokenKey;
    }

    public void setTokenKey(String tokenKey) {
        this.tokenKey = tokenKey;
    }

    /**
     * Each subclass decides which dynamic attributes belong to its request.
     */
    public abstract List<DynamicAttribute2> getAttributesData();


    /**
     * Appends the field and its value as one pair, keeping insertion order and any duplicates.
     */
    public void addFieldCriteria(F key, Object key2) {
        fieldCriteria.add(new Pair(key, key2));
    }

    public List<Pair<F, Object>> getFieldCriteria() {
        return fieldCriteria;
    }


    /**
     * Public and static, so any caller can change the flag that the class's static block set when
     * the class loaded.
     */
    public static void setInitialized(boolean b) {
        initialized = b;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isUninitialized() {
        return !isInitialized();
    }
}
