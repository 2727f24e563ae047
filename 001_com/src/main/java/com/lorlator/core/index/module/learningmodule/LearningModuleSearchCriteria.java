/*
 * Carries the filters for a learning-module search and copies some of them onto a
 * LearningObjectSearchRequest. Callers set values through the setters and then call applyTo. That
 * method writes the keyword, catalogue ids, language, learning types, catalogue-only flag and
 * archived value onto the request, and keeps that request in this object. The date ranges, tags,
 * audiences, included and excluded ids and other fields are not copied by applyTo and are only
 * exposed through getters. InstructorFieldMapper.addCriteria reads the instructor ids. applyTo
 * also refreshes the shared mapper guard when a view context is current.
 */
package com.lorlator.core.index.module.learningmodule;

import com.google.common.collect.Sets;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.navigation.AudienceType;
import com.lorlator.core.index.IndexConfig;
import com.lorlator.core.index.module.LearningModuleRelatedSearchRequest;
import com.lorlator.core.index.module.LearningObjectSearchRequest;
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

public class LearningModuleSearchCriteria extends LearningModuleRelatedSearchRequest<ModuleField> {

  private String query;
  private Set<String> catalogIds;
  private String language;
  private String name;

  private Timestamp updatedAfter;
  private Timestamp updatedBefore;

  private Timestamp createdAfter;
  private Timestamp createdBefore;
  private Set<String> instructorIds;
  private Set<String> tags;
  private Set<AudienceType> audiences;
  private Set<String> excludedTags;

  private String author;
  private String region;

  private Timestamp expiryDate;

  private List<DynamicAttribute2> attributes;

  private ModuleFilter filter;

  private IndexConfig indexConfig;

  /**
   * Null by default; no weights exist until setFieldWeights is called.
   */
  private Map<String, Integer> fieldWeights = null;

  /**
   * Holds the request most recently passed to applyTo or setSearchRequest.
   */
  private LearningObjectSearchRequest searchRequest = null;

  private Collection<String> includedIds;
  private Collection<String> excludedIds;

  /**
   * True by default, unlike the other boolean flags, which start false.
   */
  private boolean active = true;
  
  private boolean showInCatalogOnly;
  
  /**
   * A Boolean rather than a boolean, so it can be left null. applyTo passes it on unchanged, null
   * included.
   */
  private Boolean archived;
  
  private Set<String> subjects;
  
  private boolean draft;
  

  /**
   * Every new criteria object starts sorted by ProgressCache.MODULE_TITLE ascending unless the
   * sort order is changed afterwards.
   */
  public LearningModuleSearchCriteria() {
    setSortOrder(Pair.of(ProgressCache.MODULE_TITLE, ColumnSorting.ASC));
  }

public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Timestamp getCreatedAfter() {
    return createdAfter;
  }

  public void setCreatedAfter(Timestamp createdAfter) {
    this.createdAfter = createdAfter;
  }

  public Timestamp getCreatedBefore() {
    return createdBefore;
  }

  public void setCreatedBefore(Timestamp createdBefore) {
    this.createdBefore = createdBefore;
  }

  public Set<String> getInstructorIds() {
    return instructorIds;
  }

  public void setInstructorIds(Set<String> instructorIds) {
    this.instructorIds = instructorIds;
  }

  public String getAuthor() {
    return author;
  }

  public void setAuthor(String author) {
    this.author = author;
  }

  public Set<String> getCatalogIds() {
    return catalogIds;
  }

  public void setCatalogIds(Set<String> catalogIds) {
    this.catalogIds = catalogIds;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  /**
   * These accessors read and write the region field.
   */
  public String getRegion2() {
    return region;
  }

  public void setRegion2(String region) {
    this.region = region;
  }

  public ModuleFilter getFilter() {
    return filter;
  }

  public void setFilter(ModuleFilter filter) {
    this.filter = filter;
  }

  public IndexConfig getIndexConfig() {
    return indexConfig;
  }

  public void setIndexConfig(IndexConfig indexConfig) {
    this.indexConfig = indexConfig;
  }

  public Map<String, Integer> getFieldWeights() {
    return fieldWeights;
  }

  public void setFieldWeights(Map<String, Integer> fieldWeights) {
    this.fieldWeights = fieldWeights;
  }

  public Collection<String> getExcludedIds() {
    return excludedIds;
  }

  public void setExcludedIds(Collection<String> excludedIds) {
    this.excludedIds = excludedIds;
  }

  public Collection<String> getIncludedIds() {
    return includedIds;
  }

  public void setIncludedIds(Collection<String> includedIds) {
    this.includedIds = includedIds;
  }

  /**
   * Paging is switched off before anything else. Each optional value is copied only when it is
   * set, so blank or empty values leave the request's own setting in place. For example, language
   * "en" becomes the one-element set {"en"} of language ids.
   */
  public void applyTo(LearningObjectSearchRequest searchRequest) {
    searchRequest.setPagingEnabled(false);
	 // Exact match travels with the keyword: without a non-blank keyword, setExactMatch is never
	 // called.
	 if (StringUtils.isNotBlank(getKeyword())) {
      searchRequest.withKeyword(getKeyword());
	  searchRequest.setExactMatch(isExactMatch());
    }
    if (!Validate.isEmpty(getCatalogIds())) {
      searchRequest.setCatalogIds(getCatalogIds());
    }
    if (StringUtils.isNotBlank(getLanguage())) {
      searchRequest.setLanguageIds(Sets.newHashSet(getLanguage()));
    }
    if (CollectionUtils.isNotEmpty(getEnabledLearningTypes())) {
      searchRequest.setEnabledLearningTypes(getEnabledLearningTypes());
    }
    if (CollectionUtils.isNotEmpty(getLearningTypes())) {
      searchRequest.setLearningTypes(getLearningTypes());
    }
	// These two are copied on every call, so a false flag or a null archived value overwrites
	// whatever the request held before.
	searchRequest.setShowInCatalogOnly(isShowInCatalogOnly());
	searchRequest.setArchived(getArchived());
    // Keeping the request lets getSearchRequest return it after the call.
    this.searchRequest = (searchRequest);
    // With a current view context, the shared guard is replaced by a new four-element array for
    // every mapper.
    if (ViewContext.getCurrent() != null) {
      LearningModuleFieldMapper.setGuard(new int[4]);
    }
  }

  public Set<AudienceType> getAudiences() {
    return audiences;
  }

  public void setAudiences(Set<AudienceType> audiences) {
    this.audiences = audiences;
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

  public Timestamp getExpiryDate() {
    return expiryDate;
  }

  public void setExpiryDate(Timestamp expiryDate) {
    this.expiryDate = expiryDate;
  }

  public Set<String> getTags() {
    return tags;
  }

  public void setTags(Set<String> tags) {
    this.tags = tags;
  }

  public boolean isActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public Set<String> getExcludedTags() {
    return excludedTags;
  }

  public void setExcludedTags(Set<String> excludedTags) {
    this.excludedTags = excludedTags;
  }

  public String getQuery() {
    return query;
  }

  public void setQuery(String query) {
    this.query = query;
  }

  /**
   * Returns the same list as getAttributes, not a copy.
   */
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

	public Set<String> getSubjects() {
		return subjects;
	}

	public void setSubjects(Set<String> subjects) {
		this.subjects = subjects;
	}

	public boolean isDraft() {
		return this.draft;
	}

	public void setDraft(boolean draft) {
		this.draft = draft;
	}

}
