/*
 * Holds every filter, sort, scope and display option for one learning object search as a mutable
 * object that callers fill through the constructor, setters or chained with-methods. The long
 * constructor turns single values (subject, learning type, language, vendor, region, location)
 * into one-element sets, and the singular getters read the first element back out. Exclusion ids
 * build up in a set that always exists, while inclusion ids go in a set that is created only on
 * the first add. Requests can be written to JSON and read back through the shared Gson instance.
 * setHighlighter is called once the keyword and highlight flag are set, and either builds a
 * highlighter for the keyword or turns every highlight and score flag off.
 */
package com.lorlator.core.index.module;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.search.HighlightContext;
import com.lorlator.appl.search.highlight.HighlighterFactory;
import com.lorlator.appl.user.User;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.index.IndexSearchArea;
import com.lorlator.json.GsonProvider;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.view.catalog.manager.StaticLearningModuleSortColumn;
import com.lorlator.view.component.table.ColumnSorting;
import com.lorlator.view.ViewSupport.BindingFormat;
import com.lorlator.view.ViewSupport.FormatBinding;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.queryparser.classic.ParseException;

/**
 * The no-argument constructor sets nothing beyond the field initializers, so defaults such as
 * needTotalNoOfRows=true and showInCatalogOnly=true apply there. The long constructor also sets
 * relevance-descending sorting.
 */
@FormatBinding(format=BindingFormat.MVC_SUPPORT)
public class LearningObjectSearchRequest extends LearningModuleRelatedSearchRequest<SortColumn>{

    private String catalogId;

    private Set<String> catalogIds;
    private Set<String> subjectCategoryIds;

    private Timestamp dateRangeStart;
    private Timestamp dateRangeEnd;

    private String referenceNo;

    private boolean scheduleOnly;
    /**
     * Only read and written through its accessors here; it starts false whichever constructor is
     * used.
     */
    private boolean enforceRowLimit = false;
    private boolean includeSubCatalogs;
    /**
     * Boxed so that null stays distinct from false; the long constructor copies the caller's
     * value, including null, unchanged.
     */
    private Boolean archived;

    private String learningId;
    private Timestamp createdOnFrom;
    private Timestamp createdOnTo;
    private String createdById;
    private String lastModifiedById;
    /**
     * These three sets stay null until set, either by a setter or by the long constructor when a
     * single value is given; the singular getters return null in that case.
     */
    private Set<Integer> subjectIds;
    private Set<String> languageIds;
    private Set<String> vendorIds;
    private SystemLanguage primaryBundleLanguage;

    private List<DynamicAttribute2> moduleAttributesData;

    /**
     * Only stored and returned here; its setter keeps the collection reference it is given.
     */
    private Collection<String> accessibleCatalogIds;

    private String languageFilter;

    private boolean excludeLearningProgram = false;

    private ContextSettings systemConfiguration;

    private boolean restrictCatalogOnly;

    /**
     * Never null: it starts empty and addToExclusionSet only adds to it, so callers can read it
     * without a null check.
     */
    private Set<String> exclusionSet = Sets.newHashSet();

    /**
     * Left null until the first addToInclusionSet call, so a null result from getInclusionSet
     * means nothing was ever added, which is different from an empty set.
     */
    private Set<String> inclusionSet = null;

    /**
     * Defaults to true; its getter is IsNeedTotalNoOfRows.
     */
    private boolean needTotalNoOfRows = true;

    private boolean displayAutoMatchCatalogName = false;

    private String permissionTemplateId;

    private IndexSearchArea indexSearchArea;

    /** whether the learning objects were filtered by permission before the search */
    private boolean prefiltered;

    private Set<String> visibleTemplateIds;

    private User loginUser;

    private SearchType usage;

    private boolean excludeModulesWithNoSessions=false;

    private boolean showInCatalogOnly = true;

    private String displayId;

    private boolean isSpecifyPrimaryBundleAsDisplayBundle = false;

    private boolean isSpecifyUserBundleAsDisplayBundle = false;

    public final void setExcludeLearningProgram(boolean exclude){
        this.excludeLearningProgram=exclude;
    }

    public final boolean isExcludeLearningProgram(){
        return this.excludeLearningProgram;
    }

    public LearningObjectSearchRequest(){

    }

    public LearningObjectSearchRequest( String catalog,
                                        Set<String> children,
                                        Integer subjectId,
                                        Module learningType,
                                        String languageId,
                                        Timestamp dateRangeStart,
                                        Timestamp dateRangeEnd,
                                        String keyword,
                                        String referenceNo,
                                        boolean scheduleOnly,
                                        String vendorId,
                                        boolean includeSubCatalogs,
                                        Boolean archived,
                                        Set<String> subjectCategoryIds ,
                                        String learningId,
                                        String operatorId,
                                        String tokenKey,
                                        String regionCode ,
                                        boolean activeSessionsOnly,
                                        String location ,
                                        Timestamp createdOnFrom,
                                        Timestamp createdOnTo,
                                        String createdById,
                                        String lastModifiedById ,
                                        List<DynamicAttribute2> moduleAttributesData ,
                                        String permissionTemplateId
            ){

        // The keyword goes to the superclass together with the default sort, the RELEVANCE column
        // in DESC order.
        super(keyword,Pair.of(StaticLearningModuleSortColumn.RELEVANCE,ColumnSorting.DESC));
        this.catalogId = catalog;
        this.catalogIds = children;
        this.dateRangeStart = dateRangeStart;
        this.dateRangeEnd = dateRangeEnd;
        this.referenceNo = referenceNo;
        this.scheduleOnly = scheduleOnly;
        this.includeSubCatalogs = includeSubCatalogs;
        this.archived = archived;
        this.subjectCategoryIds = subjectCategoryIds;
        this.learningId = learningId;
        // showActiveSessionsOnly, tokenKey and userId are not declared in this class; they are
        // written directly as inherited fields, with operatorId stored as userId.
        this.showActiveSessionsOnly = activeSessionsOnly;
        this.setCreatedOnFrom(createdOnFrom);
        this.setCreatedOnTo(createdOnTo);
        this.createdById = createdById;
        this.lastModifiedById = lastModifiedById;
        this.tokenKey = tokenKey;
        this.userId = operatorId;
        this.moduleAttributesData = moduleAttributesData;
        this.permissionTemplateId = permissionTemplateId;

        // Each single optional value is wrapped in a one-element set only when present, so a
        // missing value leaves the set null rather than empty. Example: subjectId 5 gives
        // subjectIds {5}, and getSubjectId then returns 5.
        if(subjectId != null)
            setSubjectIds(Sets.newHashSet(subjectId));

        if(learningType != null)
            setLearningTypes(Sets.newHashSet(learningType));

        // languageId is checked only for null, whereas vendorId, regionCode and location below go
        // through Validate.isBlank, so a value that is not null but is blank by that check is
        // still wrapped here.
        if(languageId != null)
            setLanguageIds(Sets.newHashSet(languageId));

        if(!Validate.isBlank(vendorId))
            this.setVendorIds(Sets.newHashSet(vendorId));

        if(!Validate.isBlank(regionCode))
            setRegionCodes(Sets.newHashSet(regionCode));

        if(!Validate.isBlank(location))
            setLocations(Sets.newHashSet(location));

        restrictCatalogOnly = false;
    }

    public String getLanguageFilter() {
        return languageFilter;
    }
    public void setLanguageFilter(String languageFilter) {
        this.languageFilter = languageFilter;
    }
    public Set<Integer> getSubjectIds() {
        return subjectIds;
    }
    public Set<String> getLanguageIds() {
        return languageIds;
    }
    public Set<String> getVendorIds() {
        return vendorIds;
    }

    /**
     * Returns the first element the set yields. With more than one element, which one comes back
     * depends on the set's iteration order, not on the order the ids were added.
     */
    public Integer getSubjectId() {

        if(subjectIds!= null && subjectIds.size() >0){
            return subjectIds.iterator().next();
        }
        else
            return null;
    }

    /**
     * Same rule as getSubjectId: null for a null or empty set, otherwise the first element in
     * iteration order.
     */
    public String getLanguageId() {
        if(languageIds!= null && languageIds.size() >0){
            return languageIds.iterator().next();
        }
        else
            return null;
    }

    /**
     * Same rule as getSubjectId, applied to vendorIds.
     */
    public String getVendorId() {
        if(vendorIds!= null && vendorIds.size() >0){
            return vendorIds.iterator().next();
        }
        else
            return null;
    }


    public void setSubjectIds(Set<Integer> subjectIds) {
        this.subjectIds = subjectIds;
    }
    public void setLanguageIds(Set<String> languageIds) {
        this.languageIds = languageIds;
    }
    public void setVendorIds(Set<String> vendorIds) {
        this.vendorIds = vendorIds;
    }

    public String getCreatedById(){
        return createdById;
    }

    public void setCreatedById(String createdById){
        this.createdById = createdById;
    }

    public String getLastModifiedById(){
        return lastModifiedById;
    }

    public void setLastModifiedById(String lastModifiedById){
        this.lastModifiedById = lastModifiedById;
    }

    public boolean isScheduleOnly() {
        return scheduleOnly;
    }
    public void setScheduleOnly(boolean scheduleOnly) {
        this.scheduleOnly = scheduleOnly;
    }
    public boolean isIncludeSubCatalogs() {
        return includeSubCatalogs;
    }
    public void setIncludeSubCatalogs(boolean includeSubCatalogs) {
        this.includeSubCatalogs = includeSubCatalogs;
    }

    public String getCatalogId() {
        return catalogId;
    }
    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public Set<String> getCatalogIds() {
        return catalogIds;
    }

    public void setCatalogIds(Set<String> catalogIds) {
        this.catalogIds = catalogIds;
    }

    public String getLearningId() {
        return learningId;
    }

    /**
     * The with-methods assign the field and return this, so several can be chained on one request.
     */
    public LearningObjectSearchRequest withLearningId(String learningId) {
        this.learningId = learningId;
        return this;
    }

    public String getDisplayId() {
        return displayId;
    }

    public LearningObjectSearchRequest withDisplayId(String displayId) {
        this.displayId = displayId;
        return this;
    }

    /**
     * Delegates to the inherited setKeyword; call setHighlighter after changing the keyword, since
     * the highlighter is built from the keyword at that time.
     */
    public LearningObjectSearchRequest withKeyword(String keyword) {
        this.setKeyword(keyword);
        return this;
    }

    public Set<String> getSubjectCategoryIds() {
        return subjectCategoryIds;
    }
    public void setSubjectCategoryIds(Set<String> subjectCategoryIds) {
        this.subjectCategoryIds = subjectCategoryIds;
    }
    public Timestamp getDateRangeStart() {
        return dateRangeStart;
    }
    public void setDateRangeStart(Timestamp dateRangeStart) {
        this.dateRangeStart = dateRangeStart;
    }
    public Timestamp getDateRangeEnd() {
        return dateRangeEnd;
    }
    public void setDateRangeEnd(Timestamp dateRangeEnd) {
        this.dateRangeEnd = dateRangeEnd;
    }
    public String getReferenceNo() {
        return referenceNo;
    }
    public void setReferenceNo(String referenceNo) {
        this.referenceNo = referenceNo;
    }

    public boolean isEnforceRowLimit() {
        return enforceRowLimit;
    }

    public void setEnforceRowLimit(boolean enforceRowLimit) {
        this.enforceRowLimit = enforceRowLimit;
    }

    public Boolean getArchived() {
        return archived;
    }

    public void setArchived(Boolean archived) {
        this.archived = archived;
    }


    public Timestamp getCreatedOnFrom() {
        return createdOnFrom;
    }

    public void setCreatedOnFrom(Timestamp createdOnFrom) {
        this.createdOnFrom = createdOnFrom;
    }

    public Timestamp getCreatedOnTo() {
        return createdOnTo;
    }

    public void setCreatedOnTo(Timestamp createdOnTo) {
        this.createdOnTo = createdOnTo;
    }

    public SystemLanguage getPrimaryBundleLanguage() {
        return primaryBundleLanguage;
    }

    public void setPrimaryBundleLanguage(SystemLanguage primaryBundleLanguage) {
        this.primaryBundleLanguage = primaryBundleLanguage;
    }


    /**
     * Returns the same list as getModuleAttributesData, so whatever setModuleAttributesData stored
     * is what the superclass contract sees.
     */
    @Override
    public List<DynamicAttribute2> getAttributesData() {
        return getModuleAttributesData();
    }
    public List<DynamicAttribute2> getModuleAttributesData() {
        return moduleAttributesData;
    }

    public void setModuleAttributesData(List<DynamicAttribute2> moduleAttributesData) {
        this.moduleAttributesData = moduleAttributesData;
    }

    public Collection<String> getAccessibleCatalogIds(){
        return this.accessibleCatalogIds;
    }
    public void setAccessibleCatalogIds(Collection<String> catalogIds){
        this.accessibleCatalogIds = catalogIds;
    }
    public void setSystemConfiguration(ContextSettings config){
        this.systemConfiguration = config;
    }
    public ContextSettings getSystemConfiguration(){
        return this.systemConfiguration ;
    }
    public boolean isRestrictCatalogOnly() {
        return restrictCatalogOnly;
    }

    public void setRestrictCatalogOnly(boolean restrictCatalogOnly) {
        this.restrictCatalogOnly = restrictCatalogOnly;
    }

    /**
     * Adds to the existing set, so repeated calls build up and duplicate ids collapse; a null
     * argument throws from addAll.
     */
    public void addToExclusionSet(Collection<String> list){
        this.exclusionSet.addAll(list);
    }

    public Set<String> getExclusionSet(){
        return this.exclusionSet ;
    }

    /**
     * Creates the set lazily so that getInclusionSet can tell "never added" (null) apart from
     * "added something"; later calls add to the same set.
     */
    public void addToInclusionSet(Collection<String> list){
        if(inclusionSet == null){
            inclusionSet = Sets.newHashSet();
        }
        this.inclusionSet.addAll(list);
    }

    public Set<String> getInclusionSet() {
        return inclusionSet;
    }

    public void setNeedTotalNoOfRows(boolean needTotalNoOfRows) {
        this.needTotalNoOfRows = needTotalNoOfRows;
    }

    public boolean IsNeedTotalNoOfRows() {
        return needTotalNoOfRows;
    }

    public boolean isDisplayAutoMatchCatalogName() {
        return displayAutoMatchCatalogName;
    }

    public void setDisplayAutoMatchCatalogName(boolean displayAutoMatchCatalogName) {
        this.displayAutoMatchCatalogName = displayAutoMatchCatalogName;
    }

    public String getPermissionTemplateId() {
        return permissionTemplateId;
    }

    public void setPermissionTemplateId(String permissionTemplateId) {
        this.permissionTemplateId = permissionTemplateId;
    }

    public IndexSearchArea getIndexSearchArea() {
        return indexSearchArea;
    }

    public void setIndexSearchArea(IndexSearchArea indexSearchArea) {
        this.indexSearchArea = indexSearchArea;
    }

    /**
     * Does the same as setIndexSearchArea but returns this for chaining.
     */
    public LearningObjectSearchRequest withSearchScope(IndexSearchArea indexSearchArea) {
        this.indexSearchArea = indexSearchArea;
        return this;
    }

    public boolean isPrefiltered() {
        return prefiltered;
    }

    public void setPrefiltered(boolean prefiltered) {
        this.prefiltered = prefiltered;
    }

    public Set<String> getVisibleTemplateIds() {
        return visibleTemplateIds;
    }

    public void setVisibleTemplateIds(Set<String> visibleTemplateIds) {
        this.visibleTemplateIds = visibleTemplateIds;
    }
    public User getLoginUser() {
        return loginUser;
    }

    public void setLoginUser(User loginUser) {
        this.loginUser = loginUser;
    }
    public SearchType getUsage() {
        return usage;
    }
    public void setUsage(SearchType usage) {
        this.usage = usage;
    }

    public boolean isExcludeModulesWithNoSessions() {
        return excludeModulesWithNoSessions;
    }

    public void setExcludeModulesWithNoSessions(
            boolean excludeModulesWithNoSessions) {
        this.excludeModulesWithNoSessions = excludeModulesWithNoSessions;
    }
    public boolean isShowInCatalogOnly() {
        return showInCatalogOnly;
    }
    public void setShowInCatalogOnly(boolean showInCatalogOnly) {
        this.showInCatalogOnly = showInCatalogOnly;
    }

    public boolean isSpecifyPrimaryBundleAsDisplayBundle() {
        return isSpecifyPrimaryBundleAsDisplayBundle;
    }

    public void setSpecifyPrimaryBundleAsDisplayBundle(
            boolean isSpecifyPrimaryBundleAsDisplayBundle) {
        this.isSpecifyPrimaryBundleAsDisplayBundle = isSpecifyPrimaryBundleAsDisplayBundle;
    }

    public boolean isSpecifyUserBundleAsDisplayBundle() {
        return isSpecifyUserBundleAsDisplayBundle;
    }

    public void setSpecifyUserBundleAsDisplayBundle(
            boolean isSpecifyUserBundleAsDisplayBundle) {
        this.isSpecifyUserBundleAsDisplayBundle = isSpecifyUserBundleAsDisplayBundle;
    }

    /**
     * Serializes with the shared Gson from GsonProvider using this class as the declared type, so
     * convertFromJson with the same class reads it back.
     */
    public static String toJson(LearningObjectSearchRequest instance) {
        return GsonProvider.getGson().toJson(instance, LearningObjectSearchRequest.class);
    }

    /**
     * Returns absent for a blank json string and for any exception inside the try, including
     * Optional.of rejecting a null parse result. The cast to T is unchecked, so a T that does not
     * match classOfT fails only when the caller uses the value.
     */
    public static <T> Optional<T> convertFromJson(String json, Class<?> classOfT) {
        Optional<T> instance = Optional.absent();
        if (StringUtils.isNotBlank(json)) {
            try {
                instance = Optional.of((T) GsonProvider.getGson().fromJson(json, classOfT));
            } catch (Exception e) {
                //ignore
            }
        }

        return instance;
    }

    public void setHighlighter(HighlighterFactory factory)
            throws ParseException,IOException {
        // The flag and keyword are read once; the keyword must already be set before this call.
        boolean highlightEnabled = isHighlightEnabled();
        String keyword = getKeyword();
        // without a keyword there is nothing to highlight or score
        if (!highlightEnabled||"".equals(keyword)||Strings.isNullOrEmpty(keyword)) {
            // Disabled or empty case: clears the highlighter and turns all four highlight and
            // score flags off, so no stale highlighter from an earlier call stays in place.
            setHighlighterInstance(null);
            setNeedTitleHighlight(false);
            setNeedScoreDisplay(false);
            setNeedSummaryHighlight(false);
            setNeedContentHighlight(false);
        } else {
            // The enabled branch sets only the highlighter and leaves the four flags at their
            // current values. A keyword that is not empty, even whitespace only, reaches the
            // factory, and any ParseException or IOException from create propagates to the caller.
            setHighlighterInstance(factory.create(keyword, new HighlightContext(getSearchContext())));
        }
    }

}
