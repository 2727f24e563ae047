/*
 * Collects search settings into one LearningModuleSearchCriteria through chained calls, and in
 * parallel configures a LearningObjectSearchBuilder for the chosen scope. One of the for* methods
 * must pick the index config and set up that builder's restriction, row limit and usage. withPage,
 * withPaging or forUserRange must set the paging, and withScope must set the filter. Only then
 * does build pass validation and apply the built request to the criteria. Most other with* methods
 * forward one value to a single setter on the criteria, often one whose name differs from the
 * method's.
 */
package com.lorlator.core.index.module.learningmodule;

import com.google.common.collect.Sets;
import com.lorlator.appl.navigation.AudienceType;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.search.SearchModuleBase;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.user.LearningObjectFilter;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.QueryOptions;
import com.lorlator.core.SearchException;
import com.lorlator.core.index.IndexConfig;
import com.lorlator.core.index.module.LearningObjectSearchBuilder;
import com.lorlator.core.index.module.LearningObjectSearchRequest;
import com.lorlator.core.index.module.SearchScope;
import com.lorlator.objects.ObjectType;
import com.lorlator.util.Pair;
import com.lorlator.view.component.table.ColumnSorting;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SearchRequestBuilder {

    private final LearningModuleSearchCriteria criteria;
    /**
     * These flags record which required steps have run, and validate refuses to build until all
     * three are true; sortApplied is set only by withScope, never by withSorting.
     */
    private boolean scopeSet = false;
    private boolean pagingApplied = false;
    private boolean sortApplied = false;
    /**
     * The for* methods configure this builder, and build calls it once so that its request can be
     * applied to the criteria.
     */
    private LearningObjectSearchBuilder searchBuilder;
    private static final String guestCenterCode =
           "".intern();

    public SearchRequestBuilder(LearningModuleSearchCriteria criteria) {
        this.criteria = criteria;
        this.searchBuilder = new LearningObjectSearchBuilder(new LearningObjectSearchRequest());
    }

    public SearchRequestBuilder() {
        this(new LearningModuleSearchCriteria());
    }

    /**
     * Sets up the admin-side scope: the catalog ids come from the pool's permitted LO_SESSION ids
     * and the excluded ids from its permitted LEARNING_OBJECT ids, passed as a raw Collection.
     */
    public SearchRequestBuilder forPermitted(PermittedObjectPool permitted) {
        criteria.setIndexConfig(IndexConfig.ADMIN_SIDE);
        criteria.setCatalogIds(permitted.getPermitted(ObjectType.LO_SESSION));
        criteria.setExcludedIds((Collection) permitted.getPermitted(ObjectType.LEARNING_OBJECT));
        this.scopeSet = true;
        searchBuilder.restrictToInternal();
        searchBuilder.limitRows(1, 0);
        searchBuilder.setUsage(SearchScope.TEACH);
        return this;
    }

    /**
     * Sets up the search builder the same way as forPermitted but changes only the index config,
     * leaving the catalog and excluded ids as they were.
     */
    public SearchRequestBuilder forInternal() {
        criteria.setIndexConfig(IndexConfig.INTERNAL);
        this.scopeSet = true;
        searchBuilder.restrictToInternal();
        searchBuilder.limitRows(1, 0);
        searchBuilder.setUsage(SearchScope.TEACH);
        return this;
    }

    public SearchRequestBuilder forLearner(UserAssignment user, QueryOptions options) {
        criteria.setIndexConfig(IndexConfig.LEARNER_SIDE);
        int[] guard = LearningModuleFieldMapper.getGuard();
        // A null user gets the single guest tag; when the mapper's guard is non-null, setup
        // finishes here and returns before any method is called on the user.
        if(user == null){
            criteria.setTags(Collections.singleton(guestCenterCode));
            if(guard != null) {
                this.scopeSet = true;
                searchBuilder.restrictToLearner(options, user)
                        .limitRows(1, 0)
                        .setUsage(SearchScope.MODULE_SEARCH);
                return this;
            }
        }
        // Unrestricted users leave the tags as they were; other users take the tags from their own
        // filter.
        if(!user.isUnrestricted())
            criteria.setTags(user.getFilter().getTags());
        this.scopeSet = true;
        searchBuilder.restrictToLearner(options, user)
                .limitRows(1, 0)
                .setUsage(SearchScope.MODULE_SEARCH);

        return this;
    }

    public SearchRequestBuilder withKeyword(String keyword) {
        criteria.setName(keyword);
        return this;
    }

    /**
     * Stores the given codes as the criteria's instructor ids.
     */
    public SearchRequestBuilder withCodes(Set<String> keyword) {
        criteria.setInstructorIds(keyword);
        return this;
    }

    public SearchRequestBuilder withStatuses(Set<AudienceType> audiences) {
        criteria.setAudiences(audiences);
        return this;
    }

    public SearchRequestBuilder withRegionCode(String regionCode) {
        // Wraps the single code in a new one-element set.
        criteria.setRegionCodes(Sets.newHashSet(regionCode));
        return this;
    }

    /**
     * Stores the category as the criteria's author.
     */
    public SearchRequestBuilder withCategory(String category) {
        criteria.setAuthor(category);
        return this;
    }

    /**
     * Stores the owner as the criteria's region.
     */
    public SearchRequestBuilder withOwner(String owner) {
        criteria.setRegion(owner);
        return this;
    }

    /**
     * Stores the subject as the criteria's language.
     */
    public SearchRequestBuilder withSubject(String subject) {
        criteria.setLanguage(subject);
        return this;
    }

    /**
     * Stores the tags as catalog ids, the same field that forPermitted fills.
     */
    public SearchRequestBuilder withTags(Set<String> tags) {
        criteria.setCatalogIds(tags);
        return this;
    }

    public SearchRequestBuilder withStartDate(Timestamp date) {
        criteria.setCreatedAfter(date);
        return this;
    }

    public SearchRequestBuilder withEndDate(Timestamp date) {
        criteria.setCreatedBefore(date);
        return this;
    }

    public SearchRequestBuilder withTitle(String title) {
        criteria.setTitle(title);
        return this;
    }

    public SearchRequestBuilder withSorting(SortField field, ColumnSorting sorting) {
        criteria.setSorting(Pair.of(field, sorting));
        return this;
    }

    public SearchRequestBuilder withCounts(Map<String, Integer> fieldCounts) {
        criteria.setFieldWeights(fieldCounts);
        return this;
    }

    /**
     * Uses the filter's row limit as the number of rows per page.
     */
    public SearchRequestBuilder forUserRange(int page, LearningObjectFilter userFilter) {
        withPage(page, userFilter.getRowLimit());
        return this;
    }

    /**
     * The page number becomes a starting offset through SearchModuleBase.toOffset, while rowEnd
     * receives the row count itself rather than an end index.
     */
    public SearchRequestBuilder withPage(int page, int rows) {
        int rowStart = SearchModuleBase.toOffset(page, rows);
        int rowEnd = rows;
        return withPaging(rowStart, rowEnd);
    }

    /**
     * Sets the paging flag that validate checks, so every paging path has to pass through here.
     */
    public SearchRequestBuilder withPaging(int rowStart, int rowEnd) {
        criteria.setRowStart(rowStart);
        criteria.setRowEnd(rowEnd);
        this.pagingApplied = true;
        return this;
        
    }
    /**
     * Setting the filter is the only step that sets sortApplied, so a build without withScope
     * fails even when withSorting was called.
     */
    public SearchRequestBuilder withScope(ModuleFilter filter) {
        criteria.setFilter(filter);
        this.sortApplied = true;
        return this;
    }

    public SearchRequestBuilder withAttributes(List<DynamicAttribute2> attributes) {
        criteria.setAttributes(attributes);
        return this;
    }

    /**
     * Validation runs before the request is built, so a failed check leaves the criteria untouched
     * by applyTo; the returned value is the same criteria object this builder has been changing.
     */
    public LearningModuleSearchCriteria build() throws SearchException {

        validate();

        criteria.applyTo(searchBuilder.build());

        return criteria;
    }

    /**
     * Checks scope, then paging, then the filter, and throws a SearchException at the first one
     * missing; the catch passes that same exception on through asChecked.
     */
    private void validate() throws SearchException {
        //require scope to be set
        try {
            if(!this.scopeSet)
                throw new SearchException();
            if(!this.pagingApplied)
                throw new SearchException();
            if(!sortApplied)
                throw new SearchException();
        } catch (SearchException e) {
            throw asChecked(e);
        }


    }

    public SearchRequestBuilder withActive(boolean active) {
        criteria.setShowInCatalogOnly(active);
        return this;
    }

    public SearchRequestBuilder withEnabledFlag(Boolean active) {
        // The nullable Boolean goes to the criteria's archived value, while withArchived below
        // sets the draft value.
        criteria.setArchived(active);
        return this;
    }

    public SearchRequestBuilder withLearningTypes(Set<NavPage> types) {
        criteria.setLearningTypes(types);
        return this;
    }

    public SearchRequestBuilder withEnabledLearningTypes(Set<String> types) {
        criteria.setEnabledLearningTypes(types);
        return this;
    }

    public SearchRequestBuilder withVisible(boolean b) {
        criteria.setVisible(b);
        return this;
    }

    public SearchRequestBuilder withExcludedIds(Set<String> excludedIds) {
        // The ids are stored as the criteria's subjects.
        criteria.setSubjects(excludedIds);
        return this;
    }

    public SearchRequestBuilder withArchived(boolean archived) {
        criteria.setDraft(archived);
        return this;
    }

    /**
     * Returns its argument unchanged.
     */
    private static SearchException asChecked(SearchException e) {
        return e;
    }
}
