/*
 * Collects the filters, scope and result-reading options of a module search and copies the core
 * ones onto a LearningObjectSearchRequest. Callers fill it through setters, then call applyTo.
 * applyTo moves search text and scope, catalog and language ids, learning types, the catalog-only
 * flag and the archived filter onto the request, and keeps that request for getSearchRequest.
 * Dynamic attributes are copied on set and exposed through getAttributesData, where the attribute
 * indexers read them and add field criteria back onto this object. The later fields hold audience
 * filters plus the sort, weights, counts and facet results read after a search.
 */
package com.lorlator.core.index.module.field;

import com.google.common.collect.Sets;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.search.core.FacetReader;
import com.lorlator.core.index.IndexSearchArea;
import com.lorlator.core.index.SearchSide;
import com.lorlator.core.index.module.LearningModuleRelatedSearchRequest;
import com.lorlator.core.index.module.LearningObjectSearchRequest;
import com.lorlator.core.index.module.SearchSource;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;
import com.lorlator.view.component.table.ColumnSorting;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Criteria for the module search.
 *
 */
public class ModuleSearchCriteria extends LearningModuleRelatedSearchRequest<IndexField>
{
  /**
   * Not read by applyTo, which takes the text from searchText instead.
   */
  private String keyword;
  /**
   * Passed on by applyTo only when Validate.isEmpty reports it as non-empty.
   */
  private Set<String> catalogIds;

  /**
   * A single language; applyTo wraps it in a one-element set for the request.
   */
  private String languageId;

  private String courseId;

  private Timestamp enrollmentStartDate;

  private Timestamp enrollmentEndDate;

  private Timestamp createdDate;
  private Timestamp updatedDate;

  private Set<String> instructorIds;

  private Set<String> facilityIds;

  private Set<EnrollmentStatus> enrollmentStatuses;

  private Set<String> locations;

  private String code;

  private String title;

  private Timestamp expiryDate;

  /**
   * A private copy made in setAttributes. It is null when no attributes were searched, which
   * addAttributeQuery treats as no attribute criteria.
   */
  private List<DynamicAttribute2> attributes;

  private ReportModule module;

  private SearchSource searchSource;
  private Map<String, Integer> fieldCounts = null;

  /**
   * Filled by applyTo with the request it configured, or set directly through setSearchRequest.
   */
  private LearningObjectSearchRequest searchRequest = null;
  private Collection<String> enabledTypes;
  private Collection<String> allowedTypes;

  private boolean enabledOnly = true;

  private boolean showInCatalogOnly;

  /**
   * Boxed, so it can be null as well as true or false; applyTo passes it on as is, null included.
   */
  private Boolean archived;

  private Set<String> moduleIds;

  private boolean includeRelated;

  /**
   * Default constructor.
   */
  public ModuleSearchCriteria()
  {
    // Starts sorted by module title ascending, so a search without an explicit sort still has one.
    setSortOrder(Pair.of(OrdinalSentinel.MODULE_TITLE, ColumnSorting.ASC));
  }

  public String getCourseId()
  {
    return courseId;
  }

  public void setCourseId(String courseId)
  {
    this.courseId = courseId;
  }

  public Timestamp getCreatedDate()
  {
    return createdDate;
  }

  public void setCreatedDate(Timestamp createdDate)
  {
    this.createdDate = createdDate;
  }

  public Timestamp getUpdatedDate()
  {
    return updatedDate;
  }

  public void setUpdatedDate(Timestamp updatedDate)
  {
    this.updatedDate = updatedDate;
  }

  public Set<String> getInstructorIds()
  {
    return instructorIds;
  }

  public void setInstructorIds(Set<String> instructorIds)
  {
    this.instructorIds = instructorIds;
  }

  public String getCode()
  {
    return code;
  }

  public void setCode(String code)
  {
    this.code = code;
  }

  public Timestamp getEnrollmentStartDate()
  {
    return enrollmentStartDate;
  }

  public void setEnrollmentStartDate(Timestamp enrollmentStartDate)
  {
    this.enrollmentStartDate = enrollmentStartDate;
  }

  public Timestamp getEnrollmentEndDate()
  {
    return enrollmentEndDate;
  }

  public void setEnrollmentEndDate(Timestamp enrollmentEndDate)
  {
    this.enrollmentEndDate = enrollmentEndDate;
  }

  public Set<String> getCatalogIds()
  {
    return catalogIds;
  }

  public void setCatalogIds(Set<String> catalogIds)
  {
    this.catalogIds = catalogIds;
  }

  public String getLanguageId()
  {
    return languageId;
  }

  public void setLanguageId(String languageId)
  {
    this.languageId = languageId;
  }

  public String getKeyword()
  {
    return keyword;
  }

  public void setKeyword(String keyword)
  {
    this.keyword = keyword;
  }

  public String getTitle()
  {
    return title;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }

  public ReportModule getModule()
  {
    return module;
  }

  public void setModule(ReportModule module)
  {
    this.module = module;
  }

  public SearchSource getSearchSource()
  {
    return searchSource;
  }

  public void setSearchSource(SearchSource searchSource)
  {
    this.searchSource = searchSource;
  }

  public Map<String, Integer> getFieldCounts()
  {
    return fieldCounts;
  }

  public void setFieldCounts(Map<String, Integer> fieldCounts)
  {
    this.fieldCounts = fieldCounts;
  }

  public Collection<String> getAllowedTypes()
  {
    return this.allowedTypes;
  }

  public void setAllowedTypes(Collection<String> allowedTypes)
  {
    this.allowedTypes = allowedTypes;
  }

  public Collection<String> getEnabledTypes()
  {
    return this.enabledTypes;
  }

  public void setEnabledTypes(Collection<String> enabledTypes)
  {
    this.enabledTypes = enabledTypes;
  }

  public void applyTo(LearningObjectSearchRequest request)
  {
    int state = AttributeIndexer.initCode();
    // Reset on every call, whatever the request carried before.
    request.setPrefiltered(false);

    // Blank or null search text leaves keyword and scope untouched, so the scope only reaches the
    // request together with text.
    if(StringUtils.isNotBlank(getSearchText()))
    {
      request.withKeyword(getSearchText());

      request.withSearchScope(getSearchScope());
    }

    if(!Validate.isEmpty(getCatalogIds()))
    {
      request.setCatalogIds(getCatalogIds());
    }

    if(StringUtils.isNotBlank(getLanguageId()))
    {
      // For example, a language id "en" becomes the one-element set {"en"} on the request.
      request.setLanguageIds(Sets.newHashSet(getLanguageId()));
    }

    // Both type lists come from the parent class and are copied only when non-empty; an empty or
    // null list leaves the request's own value in place.
    if(CollectionUtils.isNotEmpty(getEnabledLearningTypes()))
    {
      request.setEnabledLearningTypes(getEnabledLearningTypes());
    }

    if(CollectionUtils.isNotEmpty(getLearningTypes()))
    {
      request.setLearningTypes(getLearningTypes());
    }

    // These two are copied on every call, even when false or null, so they overwrite whatever the
    // request held.
    request.setShowInCatalogOnly(this.isShowInCatalogOnly());

    request.setArchived(this.getArchived());

    // Kept so getSearchRequest returns the request last passed here; a later applyTo call replaces
    // it.
    this.searchRequest = request;

    if(ViewContext.current() != null)
    {
      state++;
      AttributeIndexer.setInitState(state);
    }
  }

  public Set<EnrollmentStatus> getEnrollmentStatuses()
  {
    return enrollmentStatuses;
  }

  public void setEnrollmentStatuses(Set<EnrollmentStatus> enrollmentStatuses)
  {
    this.enrollmentStatuses = enrollmentStatuses;
  }

  public List<DynamicAttribute2> getAttributes()
  {
    return attributes;
  }

  public void setAttributes(List<? extends DynamicAttribute2> attributes)
  {
    // Copies into a new list, so later changes to the caller's list don't reach the criteria; null
    // stays null.
    this.attributes = attributes == null ? null : new ArrayList<DynamicAttribute2>(attributes);
  }

  public LearningObjectSearchRequest getSearchRequest()
  {
    return searchRequest;
  }

  public void setSearchRequest(LearningObjectSearchRequest searchRequest)
  {
    this.searchRequest = searchRequest;
  }

  public Timestamp getExpiryDate()
  {
    return expiryDate;
  }

  public void setExpiryDate(Timestamp expiryDate)
  {
    this.expiryDate = expiryDate;
  }

  public Set<String> getFacilityIds()
  {
    return facilityIds;
  }

  public void setFacilityIds(Set<String> facilityIds)
  {
    this.facilityIds = facilityIds;
  }

  public Set<String> getLocations()
  {
    return locations;
  }

  public void setLocations(Set<String> locations)
  {
    this.locations = locations;
  }

  @Override
  public List<DynamicAttribute2> getAttributesData()
  {
    // Returns the same list object as getAttributes, so the indexers see exactly what
    // setAttributes stored.
    return getAttributes();
  }

  public boolean isShowInCatalogOnly()
  {
    return showInCatalogOnly;
  }

  public void setShowInCatalogOnly(boolean showInCatalogOnly)
  {
    this.showInCatalogOnly = showInCatalogOnly;
  }

  public Boolean getArchived()
  {
    return archived;
  }

  public void setArchived(Boolean archived)
  {
    this.archived = archived;
  }

  public Set<String> getModuleIds()
  {
    return moduleIds;
  }

  public void setModuleIds(Set<String> moduleIds)
  {
    this.moduleIds = moduleIds;
  }

  public boolean isEnabledOnly() {
    return enabledOnly;
  }

  public void setEnabledOnly(boolean enabledOnly) {
    this.enabledOnly = enabledOnly;
  }

  public boolean isIncludeRelated() {
    return includeRelated;
  }

  public void setIncludeRelated(boolean includeRelated) {
    this.includeRelated = includeRelated;
  }


  // what the search looks for and who it runs for

  private String searchText;
  /**
   * Sent to the request by applyTo only alongside non-blank search text.
   */
  private IndexSearchArea searchScope;
  private SearchSide side;
  private Set<String> roles;
  private Set<String> connection;
  private Boolean active;
  /**
   * Defaults to true, like enabledOnly above, but the two are independent fields and setting one
   * leaves the other unchanged.
   */
  private boolean enabled = true;
  private boolean published;
  private boolean searchable;
  private String author;
  private String description;
  private String owner;
  private Set<String> languages;
  private Set<String> tags;
  private Timestamp modifiedAfter;
  private Timestamp modifiedBefore;
  private Timestamp startDateFrom;
  private Timestamp startDateTo;
  private Set<String> timezones;

  // how the results are read back

  private Pair<OrdinalSentinel, ColumnSorting> sortCriteria;
  private Map<String, Integer> weights;
  /**
   * A result-side value filled after the search runs; it starts at 0, and facetResults starts as
   * null.
   */
  private int totalCount;
  private boolean faceted;
  private Map<String, FacetReader> facetResults;
  private boolean emptyResult;

  public String getSearchText()
  {
    return searchText;
  }

  public void setSearchText(String searchText)
  {
    this.searchText = searchText;
  }

  public IndexSearchArea getSearchScope()
  {
    return searchScope;
  }

  public void setSearchScope(IndexSearchArea searchScope)
  {
    this.searchScope = searchScope;
  }

  public SearchSide getSide()
  {
    return side;
  }

  public void setSide(SearchSide side)
  {
    this.side = side;
  }

  /** the roles whose learning objects a learner's search may find; null for all */
  public Set<String> getRoles()
  {
    return roles;
  }

  public void setRoles(Set<String> roles)
  {
    this.roles = roles;
  }

  /** the sessions an administrator's search may find; null for all */
  public Set<String> getConnectionScope()
  {
    return connection;
  }

  public void setConnection(Set<String> connection)
  {
    this.connection = connection;
  }

  /** The learning objects (sessions) to search among. */
  public void setIds(Collection<String> ids)
  {
    // Copies into a new HashSet, so duplicate ids collapse and later changes to the caller's
    // collection are not seen. For example, ids a, b, a become two ids. Null clears the ids.
    setModuleIds(ids == null ? null : Sets.newHashSet(ids));
  }

  public Boolean getActive()
  {
    return active;
  }

  public void setActive(Boolean active)
  {
    this.active = active;
  }

  public boolean isEnabled()
  {
    return enabled;
  }

  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public boolean isPublished()
  {
    return published;
  }

  public void setPublished(boolean published)
  {
    this.published = published;
  }

  public boolean isSearchable()
  {
    return searchable;
  }

  public void setSearchable(boolean searchable)
  {
    this.searchable = searchable;
  }

  public String getAuthor()
  {
    return author;
  }

  public void setAuthor(String author)
  {
    this.author = author;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public String getOwner()
  {
    return owner;
  }

  public void setOwner(String owner)
  {
    this.owner = owner;
  }

  public Set<String> getLanguages()
  {
    return languages;
  }

  public void setLanguages(Set<String> languages)
  {
    this.languages = languages;
  }

  public Set<String> getTags()
  {
    return tags;
  }

  public void setTags(Set<String> tags)
  {
    this.tags = tags;
  }

  /** The statuses of the sessions to search for. */
  public void setRegions(Set<EnrollmentStatus> regions)
  {
    // Delegates to setEnrollmentStatuses, so the value is read back through getEnrollmentStatuses;
    // there is no separate region field.
    setEnrollmentStatuses(regions);
  }

  public Timestamp getModifiedAfter()
  {
    return modifiedAfter;
  }

  public void setModifiedAfter(Timestamp modifiedAfter)
  {
    this.modifiedAfter = modifiedAfter;
  }

  public Timestamp getModifiedBefore()
  {
    return modifiedBefore;
  }

  public void setModifiedBefore(Timestamp modifiedBefore)
  {
    this.modifiedBefore = modifiedBefore;
  }

  public Timestamp getStartDateFrom()
  {
    return startDateFrom;
  }

  public void setStartDateFrom(Timestamp startDateFrom)
  {
    this.startDateFrom = startDateFrom;
  }

  public Timestamp getStartDateTo()
  {
    return startDateTo;
  }

  public void setStartDateTo(Timestamp startDateTo)
  {
    this.startDateTo = startDateTo;
  }

  public Set<String> getTimezones()
  {
    return timezones;
  }

  public void setTimezones(Set<String> timezones)
  {
    this.timezones = timezones;
  }

  public Pair<OrdinalSentinel, ColumnSorting> getSortCriteria()
  {
    return sortCriteria;
  }

  public void setSortOrder(Pair<OrdinalSentinel, ColumnSorting> sortCriteria)
  {
    this.sortCriteria = sortCriteria;
  }

  public void setSort(Pair<OrdinalSentinel, ColumnSorting> sortCriteria)
  {
    // An alias for the pair form of setSortOrder; both replace the sort criteria the constructor
    // set.
    setSortOrder(sortCriteria);
  }

  /** The fields the search reads back into its results. */
  public void setSortOrder(ReportModule module)
  {
    // This overload stores no sort. It sets module, which getFieldSelector and getModule both
    // return, and the sort criteria stay unchanged.
    setModule(module);
  }

  public ReportModule getFieldSelector()
  {
    return getModule();
  }

  public Map<String, Integer> getWeights()
  {
    return weights;
  }

  public void setWeights(Map<String, Integer> weights)
  {
    this.weights = weights;
  }

  public int getTotalCount()
  {
    return totalCount;
  }

  public void setTotalCount(int totalCount)
  {
    this.totalCount = totalCount;
  }

  public boolean isFaceted()
  {
    return faceted;
  }

  public void setFaceted(boolean faceted)
  {
    this.faceted = faceted;
  }

  public Map<String, FacetReader> getFacetResults()
  {
    return facetResults;
  }

  public void setFacetResults(Map<String, FacetReader> facetResults)
  {
    this.facetResults = facetResults;
  }

  /** whether a criterion already rules every result out */
  public boolean isEmptyResult()
  {
    return emptyResult;
  }

  public void setEmptyResult(boolean emptyResult)
  {
    this.emptyResult = emptyResult;
  }
}
