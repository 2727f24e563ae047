/*
 * Runs a learning-object search over the session index and turns each hit into a TeachRecord that
 * carries a per-record weight, the record's attributes and a CourseMode. The hits' source ids are
 * then looked up in one batch through LearningObjectSearchService, and any match overwrites
 * display id, learning type, title, language, the useKc flag and the learning-object attributes on
 * the matching record. isInstructor reuses the same path with a single-id, single-row query and
 * only checks whether the total count is above zero. The base class obtains its Solr or Lucene
 * provider through the two factory overrides at the end.
 */
package com.lorlator.core.index.module.field;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlator.appl.AbstractSearchModule;
import com.lorlator.appl.SearchProvider;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.catalog.key.KeyBuilder;
import com.lorlator.appl.course.CourseMode;
import com.lorlator.appl.search.FailoverMode;
import com.lorlator.appl.search.PagedResult;
import com.lorlator.core.ContextManager;
import com.lorlator.core.CoreException;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.index.SearchException;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.core.index.module.LearningObjectSearchService;
import com.lorlator.core.index.module.SearchType;
import com.lorlator.tx.instructor.TeachRecord;
import com.lorlator.util.Pair;
import com.lorlator.view.component.table.ColumnSorting;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InstructorSearchModule extends AbstractSearchModule<LearningObjectRecord, ModuleSearchCriteria> {
    
    public InstructorSearchModule(ContextManager context) {
        super(context, IndexType.LO_SESSION);
    }


    /**
     * Returns the total hit count from the search, paired with the converted records of the
     * current page. The count comes from the paged result, not from the list size, so it can be
     * larger than the list. If the page is empty, the batch lookup is skipped and the list stays
     * empty.
     */
    public Pair<Integer, List<TeachRecord>> findInstructors(ModuleSearchCriteria criteria) {
        PagedResult<LearningObjectRecord> results = search(criteria);
        List<LearningObjectRecord> items = results.getItems();
        List<TeachRecord> sessions = Lists.newArrayList();
        if (!items.isEmpty()) {
            // When weights are given, they are keyed by the string that KeyBuilder builds from
            // source id and source name. For example, with weights {k: 5}, a record whose key is k
            // gets weight 5, and any other record gets 0.
            Map<String, Integer> weights = criteria.getWeights();
            boolean addWeights = weights != null;
            // The ids are a set, so records that share a source id trigger one lookup, and every
            // such record receives the same result.
            Set<String> sessionIds = Sets.newHashSet();
            for (LearningObjectRecord record : items) {
                Integer defaultWeight = 0;
                if (addWeights) {
                    String url = KeyBuilder.build(record.getSourceId(), record.getSourceName());
                    Integer weight = weights.get(url);
                    if (weight != null) {
                        defaultWeight = weight;
                    }
                }
                TeachRecord course = new TeachRecord(record.getSourceId(), record.getCreatedDate(),
                    record.getSourceName(), record.getDescription(), record.getLanguage(), record.isActive(),
                    record.getTitle(), record.getRegion(), record.isPublished(), record.getModifiedDate(), defaultWeight, record.getKeywords(), record.getVersion());
                course.publisher = record.getPublisher();
                // Attributes from the index go into dynamicAttributes. The lookup step later fills
                // the separate learningObjectAttributes field, so the two are never merged.
                course.dynamicAttributes = convertAttributes(record.getDynamicAttributeValueMap());
                course.author = record.getAuthor();
                course.ownerName = record.getOwnerName();
                course.ownerEmail = record.getOwnerEmail();
                sessions.add(course);
                sessionIds.add(course.sourceId);
                course.courseMode =new CourseMode(record.getUrl(), record.getRights(), record.getVersion());
            }
            // This runs after all records are built so that one batched query covers the whole
            // page instead of one query per record.
            fillSearchResults(sessions, sessionIds);
        }
        return Pair.of(results.getCount().get(), sessions);
    }


    /**
     * Looks up every collected id at once with SearchType.TEACH and no failover. Sessions missing
     * from the returned map keep the values copied from the index record. Those that are found
     * have their title and language replaced by the lookup's values.
     */
    private void fillSearchResults(List<TeachRecord> sessions, Set<String> sessionIds) {
        ImmutableMap<String, LearningObjectSearchResult> searchResults =
                new LearningObjectSearchService(context).findResultsByIds(SearchType.TEACH, sessionIds, FailoverMode.NO_FAILOVER, null);
        for (TeachRecord session : sessions) {
            LearningObjectSearchResult result = searchResults.get(session.sourceId);
            if (result != null) {
                session.displayId=result.getDisplayId();
                session.learningType=result.getLearningType();
                session.title = result.getTitle();
                session.language=result.getLanguage();
                session.useKc=result.isUseKc();
                session.learningObjectAttributes = convertAttributes(result.getDynamicAttributeValueMap());
            }
        }
    }


    /**
     * Returns null, not an empty map, when there is nothing to convert, so callers see null for
     * records without attributes. Entries are keyed by each attribute's own getKey(), not by the
     * key in the source map. When two attributes share a key, the one iterated last wins.
     */
    private Map<String, String> convertAttributes(Map<String,  DynamicAttribute2> dynamicAttributeValueMap) {
        if(dynamicAttributeValueMap == null || dynamicAttributeValueMap.isEmpty())
            return null;
        Map<String, String> results = Maps.newHashMap();
        for (DynamicAttribute2 dynamicAttribute : dynamicAttributeValueMap.values()) {
            results.put(dynamicAttribute.getKey(), dynamicAttribute.getValue());
        }
        return results;
    }


    /**
     * Throws instead of returning a provider, so this hook never yields a usable search provider.
     */
    @Override
    protected SearchProvider<LearningObjectRecord, ModuleSearchCriteria> rejectConnection(ContextManager context, Connection job) {
        throw new SearchException(ID_NOT_FOUND);
    }
    /**
     * Checks for a session by searching for exactly its id with page 1 of size 1. The match is
     * decided by the total count, not by the records returned. A CoreException from building the
     * criteria or from the search is printed and reported as false.
     */
    public boolean isInstructor(String sessionKey) {

        Set<String> ids = Sets.newHashSet(sessionKey);
        LearningObjectSearchBuilder builder;
        try {
            builder = new LearningObjectSearchBuilder().internalSearch()
                .withIds(ids).withSortOrder(ReportModule.IS_INSTRUCTOR)
                .sortBy(OrdinalSentinel.INDEX_ORDER, ColumnSorting.NONE).withPage(1, 1);
            ModuleSearchCriteria criteria = builder.build();
            Pair<Integer, List<TeachRecord>> reports = findInstructors(criteria);
            return reports.first > 0;
        } catch (CoreException e) {
            e.printStackTrace();
        }
        return false;
        
    }
    
    /**
     * Factory hook that gives the base class a Solr-backed provider for the given session key and
     * index map.
     */
    @Override
    protected SearchProvider<LearningObjectRecord, ModuleSearchCriteria> createSolrModule(ContextManager context,
            String sessionKey, Map<IndexType, String> indexMap) {
        return new SolrSearchModule(sessionKey, indexMap, context);
    }
    
    /**
     * Factory hook that gives the base class a Lucene-backed provider bound to the local session
     * index.
     */
    @Override
    protected SearchProvider<LearningObjectRecord, ModuleSearchCriteria> createLuceneModule(ContextManager context) {
        return new LuceneSearchModule(context);
    }
}
