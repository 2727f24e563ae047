package com.lorlator.core.index.module.field;

import com.google.common.collect.Sets;
import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.core.index.module.LearningModuleRelatedSearchRequest;
import com.lorlator.core.index.module.LearningObjectSearchRequest;
import com.lorlator.core.index.module.SearchSource;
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

/**
 * Criteria for the module search.
 *
 */
public class ModuleSearchCriteria extends LearningModuleRelatedSearchRequest<IndexField>
{
  private String keyword;
  private Set<String> catalogIds;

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

  private List<DynamicAttribute2> attributes;

  private ReportModule module;

  private SearchSource searchSource;
  private Map<String, Integer> fieldCounts = null;

  private LearningObjectSearchRequest searchRequest = null;
  private Collection<String> enabledTypes;
  private Collection<String> allowedTypes;

  private boolean enabledOnly = true;

  private boolean showInCatalogOnly;

  private Boolean archived;

  private Set<String> moduleIds;

  private boolean includeRelated;

  /**
   * Default constructor.
   */
  public ModuleSearchCriteria()
  {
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
    request.setPrefiltered(false);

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
      request.setLanguageIds(Sets.newHashSet(getLanguageId()));
    }

    if(CollectionUtils.isNotEmpty(getEnabledLearningTypes()))
    {
      request.setEnabledLearningTypes(getEnabledLearningTypes());
    }

    if(CollectionUtils.isNotEmpty(getLearningTypes()))
    {
      request.setLearningTypes(getLearningTypes());
    }

    request.setShowInCatalogOnly(this.isShowInCatalogOnly());

    request.setArchived(this.getArchived());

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

  public void setAttributes(List<DynamicAttribute2> attributes)
  {
    this.attributes = attributes;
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

}
