/*
 * Holds the settings of one learning-module search; handlers read them when building criteria.
 * applyTo copies the subset that a LearningObjectSearchRequest accepts onto that request and keeps
 * a reference to it. When no ViewContext is current, applyTo also sets AttributeSearchHandler's
 * shared key, which changes how later indexing writes instructor and organisation ids.
 */
package com.lorlator.core.index.module.attribute;

import com.google.common.collect.Sets;
import com.lorlator.core.index.module.LearningModuleRelatedSearchRequest;
import com.lorlator.core.index.module.LearningObjectSearchRequest;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.SessionTypes.SessionStatus;
import com.lorlator.core.index.IndexSource;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.table.ColumnSorting;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class SearchCriteria extends LearningModuleRelatedSearchRequest<SearchField> {
	
	// Key handed to AttributeSearchHandler when no page context is available
	private static final String DEFAULT_KEY = "";
	
	private String title;

	private Timestamp startDate;

	private Timestamp endDate;

	private Timestamp updatedAfter;

	private Timestamp updatedBefore;
	
	private Set<String> instructorIds;

	private Set<String> organisationIds;

	private Set<SessionStatus> courseSet;

	private Set<String> locations;

	private String courseCode;

	private String author;
	
	private Timestamp lastModified;
	
	private List<DynamicAttribute2> attributes;
	
	private IndexModule filterHandler;
	
	private IndexSource indexRef;
	
	/**
	 * Null until setTermCounts is called.
	 */
	private Map<String, Integer> termCounts = null;
	
	private Collection<String> enabledLearningTypes;

	private Collection<String> learningTypes;
	
	/**
	 * Set by applyTo to the request it last filled, or by setSearchRequest; null until one of
	 * these runs.
	 */
	private LearningObjectSearchRequest searchRequest = null;
	
	private Set<String> catalogIds;

	private String languageId;
	
	private String searchText;

	/**
	 * Starts true, so a new criteria counts as active unless setActive(false) is called.
	 */
	private boolean active = true;
	
	private boolean showInCatalogOnly;
	
	/**
	 * Boxed, so null reaches request.setArchived unchanged, as a third state beside true and
	 * false.
	 */
	private Boolean archived;

	private Set<String> dynamicAttributeIds;
	
	private boolean advancedSearch;
	
	/**
	 * Every new criteria starts with module title ascending as its sort order.
	 */
	public SearchCriteria() {
		addSortOrder(Pair.of(SortColumn.MODULE_TITLE, ColumnSorting.ASC));
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}


	public Timestamp getUpdatedAfter() {
		return updatedAfter;
	}

	public void setUpdatedAfter(Timestamp updatedAfter) {
		this.updatedAfter = updatedAfter;
	}

	public Timestamp getUpdatedBefore() {
		return updatedBefore;
	}

	public void setUpdatedBefore(Timestamp updatedBefore) {
		this.updatedBefore = updatedBefore;
	}

	public Set<String> getInstructorIds() {
		return instructorIds;
	}

	public void setInstructorIds(Set<String> instructorIds) {
		this.instructorIds = instructorIds;
	}

	public String getCourseCode() {
		return courseCode;
	}

	public void setCourseCode(String courseCode) {
		this.courseCode = courseCode;
	}

	public Set<String> getCatalogIds() {
		return catalogIds;
	}

	public void setCatalogIds(Set<String> catalogIds) {
		this.catalogIds = catalogIds;
	}

	public String getLanguageId() {
		return languageId;
	}

	public void setLanguageId(String languageId) {
		this.languageId = languageId;
	}

	public String getAuthor() {
		return author;
	}
	
	public void setAuthor(String author) {
		this.author = author;
	}
	
	public IndexModule getFilterHandler() {
		return filterHandler;
	}

	public void setFilterHandler(IndexModule filterHandler) {
		this.filterHandler = filterHandler;
	}

	public IndexSource getIndexRef() {
		return indexRef;
	}

	public void setIndexRef(IndexSource indexRef) {
		this.indexRef = indexRef;
	}
	
	

	public Map<String, Integer> getTermCounts() {
		return termCounts;
	}

	public void setTermCounts(Map<String, Integer> termCounts) {
		this.termCounts = termCounts;
	}
	

	/**
	 * applyTo calls getLearningTypes and getEnabledLearningTypes, not these accessors, to fill the
	 * request.
	 */
	public Collection<String> getLearningTypes2() {
		return learningTypes;
	}

	public void setLearningTypes2(Collection<String> learningTypes) {
		this.learningTypes = learningTypes;
	}
	
	public Collection<String> getEnabledLearningTypes2() {
		return enabledLearningTypes;
	}

	public void setEnabledLearningTypes2(Collection<String> enabledLearningTypes) {
		this.enabledLearningTypes = enabledLearningTypes;
	}	

	/**
	 * Copies only values that are set: a blank keyword or language and empty catalog or
	 * learning-type collections leave the request's own values alone. showInCatalogOnly and
	 * archived are always written, so they overwrite whatever the request held.
	 */
	public void applyTo(LearningObjectSearchRequest request) {
		String current = AttributeSearchHandler.getCurrentKey();
		// Cleared first, so any request passed through here is no longer treated as a default
		// search.
		request.setDefaultSearch(false);
		if (StringUtils.isNotBlank(getKeyword())) {
			request.withKeyword(getKeyword());
			// The match mode is copied only together with a keyword, so a blank keyword leaves the
			// request's mode untouched.
			request.setKeywordMatchMode(getKeywordMatchMode());
		}

		if (!Validate.isEmpty(getCatalogIds())) {
			request.setCatalogIds(getCatalogIds());
		}

		if (StringUtils.isNotBlank(getLanguageId())) {
			// The single language id becomes a one-element set; for example, "en" gives {en}.
			request.setLanguageIds(Sets.newHashSet(getLanguageId()));
		}
		
		if(CollectionUtils.isNotEmpty(getEnabledLearningTypes())){
			request.setEnabledLearningTypes(getEnabledLearningTypes());
		}
		
		if(CollectionUtils.isNotEmpty(getLearningTypes())){
			request.setLearningTypes(getLearningTypes());
		}
		
		request.setShowInCatalogOnly(isShowInCatalogOnly());
		request.setArchived(getArchived());
		
		// Kept so that getSearchRequest later returns the request this criteria filled.
		searchRequest = request;
		// With no current ViewContext, the shared handler key becomes non-null. Until it is set
		// back to null, the instructor handler writes only its first id and the organisation
		// handler writes its first id plus the default, for every item indexed in the process.
		if (ViewContext.getCurrent() == null) {
			AttributeSearchHandler.setCurrentKey(DEFAULT_KEY);	
		}
	}

	public Set<SessionStatus> getCourseSet() {
		return courseSet;
	}

	public void setCourseSet(Set<SessionStatus> courseSet) {
		this.courseSet = courseSet;
	}
	

	public List<DynamicAttribute2> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<DynamicAttribute2> attributes) {
		this.attributes = attributes;
	}

	public LearningObjectSearchRequest getSearchRequest() {
		return searchRequest;
	}

	public void setSearchRequest(LearningObjectSearchRequest searchRequest) {
		this.searchRequest = searchRequest;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}
	
	public Timestamp getLastModified() {
		return lastModified;
	}

	public void setLastModified(Timestamp lastModified) {
		this.lastModified = lastModified;
	}

	public Set<String> getOrganisationIds() {
		return organisationIds;
	}

	public void setOrganisationIds(Set<String> organisationIds) {
		this.organisationIds = organisationIds;
	}
	
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
	
	public Set<String> getLocations() {
		return locations;
	}

	public void setLocations(Set<String> locations) {
		this.locations = locations;
	}
	
	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	@Override
	public List<DynamicAttribute2> getAttributesData() {
		return getAttributes();
	}
	
	public boolean isShowInCatalogOnly() {
		return showInCatalogOnly;
	}

	public void setShowInCatalogOnly(boolean showInCatalogOnly) {
		this.showInCatalogOnly = showInCatalogOnly;
	}

	public Boolean getArchived() {
		return archived;
	}

	public void setArchived(Boolean archived) {
		this.archived = archived;
	}

	public Set<String> getDynamicAttributeIds() {
		return dynamicAttributeIds;
	}

	public void setDynamicAttributeIds(Set<String> dynamicAttributeIds) {
		this.dynamicAttributeIds = dynamicAttributeIds;
	}

	public boolean isAdvancedSearch() {
		return advancedSearch;
	}

	public void setAdvancedSearch(boolean advancedSearch) {
		this.advancedSearch = advancedSearch;
	}
}
