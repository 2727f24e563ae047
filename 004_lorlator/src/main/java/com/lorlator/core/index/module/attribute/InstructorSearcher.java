/*
 * Runs instructor searches against the session index, turns each hit into an InstructorRecord, and
 * then fills in learning-object details with one batched lookup. search calls the base class's
 * doSearch and maps each ModuleItem to a record. It takes an optional per-user, per-object count
 * from the criteria's term counts and collects the distinct learning-object ids, which it hands to
 * enrichResults with the records. isInstructor reuses search with a one-row internal query and
 * reads only the total count. The create* hooks supply the Solr and default modules, and asking
 * for a database module throws IndexException.
 */
package com.lorlator.core.index.module.attribute;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlator.appl.AbstractModuleSearcher;
import com.lorlator.appl.SearchModule;
import com.lorlator.appl.catalog.CatalogAccess;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.course.CourseInfo;
import com.lorlator.appl.search.FailoverMode;
import com.lorlator.appl.search.SearchResults;
import com.lorlator.core.ContextManager;
import com.lorlator.core.CoreException;
import com.lorlator.core.index.IndexException;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.core.index.module.SearchExecutor;
import com.lorlator.core.index.module.SearchSource;
import com.lorlator.tx.instructor.InstructorRecord;
import com.lorlator.util.Pair;
import com.lorlator.view.component.table.ColumnSorting;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The searcher for instructor index.
 */
public class InstructorSearcher extends AbstractModuleSearcher<ModuleItem, SearchCriteria> {

    public InstructorSearcher(final ContextManager cm) {
        super(cm, IndexType.LO_SESSION);
    }

    public Pair<Integer, List<InstructorRecord>> search(SearchCriteria criteria) {
        SearchResults<ModuleItem> searchResult = doSearch(criteria);

        List<ModuleItem> indexedInstructors = searchResult.getItems();
        List<InstructorRecord> results = Lists.newArrayList();

        if (!indexedInstructors.isEmpty()) {
            Map<String, Integer> termCounts = criteria.getTermCounts();
            // termCounts is null when no counts were supplied, and every record then gets a count
            // of 0.
            boolean filterFacet = termCounts != null;
            Set<String> loIds = Sets.newHashSet();

            for (ModuleItem ii : indexedInstructors) {
                int count = 0;

                if (filterFacet) {
                    // Counts are looked up by a key combining user id and learning-object id; a
                    // key absent from the map leaves count at 0.
                    String key = CatalogAccess.AccessRules.buildKey(ii.getUserId(), ii.getLoId());
                    Integer res = termCounts.get(key);

                    if (res != null) {
                        count = res;
                    }
                }

                InstructorRecord result = new InstructorRecord(ii.getUserId(),
                        ii.getUserName(),
                        ii.getLoId(),
                        ii.getFirstName(),
                        ii.getLastName(),
                        ii.getEmail(),
                        ii.getRole(),
                        ii.getStatus(),
                        ii.getLocation(),
                        ii.getSessionCode(),
                        count,
                        ii.getStartDate(),
                        ii.getTimeZone());
                result.description = ii.getDescription();
                result.attributes = toAttributeMap(ii.getDynamicAttributeValueMap());
                result.instructorType = ii.getInstructorType();
                result.organization = ii.getOrganization();
                result.jobTitle = ii.getJobTitle();

                results.add(result);
                // Collecting ids in a set means a learning object shared by several instructors is
                // requested only once in enrichResults.
                loIds.add(result.loId);

                result.courseInfo = new CourseInfo(ii.getCourseId(),
                        ii.getCourseTitle(),
                        ii.getTimeZone());
            }

            // Runs only for a non-empty page, so no lookup is made with an empty id set.
            enrichResults(results, loIds);
        }

        // The first element is the search's total count, not results.size(), so it can exceed the
        // number of records on this page.
        return Pair.of(searchResult.getTotalCount().get(), results);
    }

    private void enrichResults(List<InstructorRecord> results, Set<String> loIds) {
        // One findByIds call against the TEACH source without failover; records whose loId is
        // missing from the map keep their enrichment fields unset.
        ImmutableMap<String, LearningObjectSearchResult> misc = new SearchExecutor(contextManager)
                .findByIds(SearchSource.TEACH, loIds, FailoverMode.NO_FAILOVER, null);

        for (InstructorRecord result : results) {
            LearningObjectSearchResult m = misc.get(result.loId);

            if (m != null) {
                result.displayId = m.getDisplayId();
                result.learningType = m.getLearningType();
                result.title = m.getTitle();
                result.language = m.getLanguage();
                result.useKc = m.isUseKc();
                result.loAttributes = toAttributeMap(m.getDynamicAttributeValueMap());
            }
        }
    }

    /**
     * Returns null rather than an empty map when the input is null or empty, so attributes and
     * loAttributes may be null; if two attributes share a name, the later one iterated overwrites
     * the earlier.
     */
    private Map<String, String> toAttributeMap(Map<String, DynamicAttribute2> map) {
        Map<String, String> attrMap = null;
        if (map != null && !map.isEmpty()) {
            attrMap = Maps.newHashMap();
            for (DynamicAttribute2 ns : map.values()) {
                attrMap.put(ns.getName(), ns.getValue());
            }
        }

        return attrMap;
    }

    public boolean isInstructor(String userId) {
        boolean isInstructor = false;
        try {
            // Paging of one row keeps the query small because only the total count is read.
            SearchCriteria criteria = new SearchCriteriaBuilder()
                    .forInternal()
                    .withIds(Sets.newHashSet(userId))
                    .withOrder(IndexModule.IS_INSTRUCTOR)
                    .sortedBy(SortMode.INDEX_ORDER, ColumnSorting.NONE)
                    .withPaging(1, 1)
                    .build();

            Pair<Integer, List<InstructorRecord>> res = search(criteria);

            // True when at least one indexed row matches the user id; a CoreException is printed
            // and leaves the result false.
            isInstructor = res.first > 0;
        } catch (CoreException e) {
            e.printStackTrace();
        }

        return isInstructor;
    }

    @Override
    protected SearchModule<ModuleItem, SearchCriteria> createSolrModule(ContextManager cm, String name, Map<IndexType, String> solrRoots) {
        return new SolrLoSearcher(name, solrRoots, cm);
    }

    @Override
    protected SearchModule<ModuleItem, SearchCriteria> createDefaultModule(ContextManager cm) {
        return new DefaultLoSearcher(cm);
    }

    @Override
    protected SearchModule<ModuleItem, SearchCriteria> createDbModule(ContextManager cm, Connection con) {
        // No database-backed module exists for this searcher; requesting one throws with the
        // searcher's name.
        throw new IndexException(searcherName);
    }
}
