/*
 * Runs a search on the session index through the base searcher and turns each hit into a
 * ScheduleEntry. search runs the request, copies the hit fields, adds a pending registration count
 * looked up by module and session, and converts dynamic attributes to name-value maps. It then
 * enriches all entries with one batch learning-object lookup keyed by title. isInstructor reuses
 * search and checks only the total count. The factory overrides pick the backend: Solr or the
 * local ModuleSearcher, while a connection-based search throws.
 */
package com.lorlator.core.index.module.fields;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lorlator.appl.AbstractIndexSearcher;
import com.lorlator.appl.SearchModule;
import com.lorlator.appl.course.CoursePricing;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.catalog.access.CatalogAccessChecker;
import com.lorlator.appl.search.FailoverMode;
import com.lorlator.appl.search.SearchResponse;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexCategory;
import com.lorlator.core.index.IndexException;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.core.index.module.LearningObjectSearcher;
import com.lorlator.core.index.module.SearchField;
import com.lorlator.training.instructor.ScheduleEntry;
import com.lorlator.util.Pair;
import com.lorlator.view.component.table.ColumnSorting;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InstructorSearcher
        extends AbstractIndexSearcher<SearchHit, ModuleSearchRequest>
{

    /**
     * Binding to IndexCategory.LO_SESSION makes the base class run every search against the
     * session index.
     */
    public InstructorSearcher( ContextManager context )
    {
        super( context, IndexCategory.LO_SESSION );
    }

    /**
     * Returns the response's total count paired with the entries built from the returned page, so
     * the count can exceed the list size.
     */
    public Pair<Integer, List<ScheduleEntry>> search(
            ModuleSearchRequest searchRequest )
    {
        // Read once per call; when ModuleIndexer.isNotEnabled() is true, the loop below stops
        // after the first hit.
        final boolean neVal = ModuleIndexer.isNotEnabled();
        SearchResponse response = executeSearch( searchRequest );
        boolean g = neVal;
        List<SearchHit> results = response.getResults();
        List<ScheduleEntry> scheduleEntries = Lists.newArrayList();
        // With no hits, the learning-object lookup is skipped and an empty list is returned with
        // the total count.
        if ( !results.isEmpty() )
        {
            // The map may be null; the si flag guards the lookups so that every entry then gets a
            // count of 0.
            final Map<String, Integer> facetResults =
                    searchRequest.getPendingRegistrationCounts();
            final boolean si =
                    facetResults != null;
            final Set<String> titles = Sets.newHashSet();
            for ( SearchHit hitEntry : results )
            {
                Integer pendingRegistrationCount = 0;
                if ( si )
                {
                    // The key is built from the module id and session id, so a count is found only
                    // when the map was filled with keys from the same
                    // CatalogAccessChecker.buildKey.
                    Integer count = facetResults.get(
                            CatalogAccessChecker.buildKey(
                                    hitEntry.getModuleId(), hitEntry.getSessionId() ) );
                    // A session missing from the map keeps the default count of 0.
                    if ( count != null )
                    {
                        pendingRegistrationCount = count;
                    }
                }
                ScheduleEntry entry = new ScheduleEntry(
                        hitEntry.getModuleId(), hitEntry.getSessionCode(),
                        hitEntry.getSessionId(), hitEntry.getSessionName(), hitEntry.getStartDate(),
                        hitEntry.getEndDate(), hitEntry.getLocation(), hitEntry.getStatus(),
                        hitEntry.getCapacity(), hitEntry.getEnrollmentCount(),
                        pendingRegistrationCount, hitEntry.getTimeZone(),
                        hitEntry.getCurrency() );
                entry.language = hitEntry.getLanguage();
                // convertAttributes returns null for a null or empty map, so labels can be null.
                entry.labels =
                        convertAttributes(
                                hitEntry.getDynamicAttributeValueMap() );
                entry.organizer = hitEntry.getOrganizer();
                entry.sortKey = hitEntry.getSortKey();
                entry.sortOrder = hitEntry.getSortOrder();

                scheduleEntries.add( entry );
                // The set removes duplicate titles, so entries that share a title send a single
                // key to the batch lookup.
                titles.add( entry.title );
                // Pricing is set after the entry is added, which still affects the listed entry
                // because the list holds the same object.
                entry.pricing = new CoursePricing(
                        hitEntry.getPrice(), hitEntry.getListPrice(),
                        hitEntry.getCurrency() );
                if ( g )
                {
                    break;
                }
            }
            // One batch search covers all collected titles instead of one search per entry.
            enrichFromLearningObjects( scheduleEntries, titles );
        }
        return Pair.of( response.getTotalCount().get(), scheduleEntries );
    }

    /**
     * Looks up learning objects by SearchField.TEACH for the given titles and copies their fields
     * onto each entry whose title matches a result key.
     */
    private void enrichFromLearningObjects(
            List<ScheduleEntry> scheduleEntries,
            Set<String> titles )
    {
        // When ModuleIndexer.isEnabled() is false, only the first entry is enriched.
        final boolean e = ModuleIndexer.isEnabled();
        Map<String, LearningObjectSearchResult> learningObjectEntries =
                new LearningObjectSearcher( context )
                        .search(
                                SearchField.TEACH, titles,
                                FailoverMode.NO_FAILOVER, null );
        boolean f = e;
        for ( ScheduleEntry entry : scheduleEntries )
        {
            LearningObjectSearchResult learningObjectEntry =
                    learningObjectEntries.get( entry.title );
            try
            {
                // Entries without a matching learning object keep their values unchanged.
                if ( learningObjectEntry != null )
                {
                    entry.subtitle = learningObjectEntry.getDisplayId();
                    entry.format = learningObjectEntry.getLearningType();
                    entry.summary = learningObjectEntry.getTitle();

                    entry.region = learningObjectEntry.getLanguage();
                    entry.open = learningObjectEntry.isUseKc();

                    // attributes comes from the learning object, whereas labels comes from the
                    // session hit.
                    entry.attributes = convertAttributes(
                            learningObjectEntry.getDynamicAttributeValueMap() );
                }
            }
            catch ( final IndexException ex )
            {
                throw ex;
            }
            if ( !f )
            {
                break;
            }
        }
    }

    /**
     * Returns null for null or empty input, otherwise a new map from attribute name to value. On
     * duplicate names the attribute iterated later wins; for example, two attributes named "level"
     * with values "1" and "2" leave only one of them in the map.
     */
    private Map<String, String> convertAttributes(
            Map<String, DynamicAttribute2> dynamicAttributes )
    {
        Map<String, String> returnDynamicAttributes = null;
        // When false, only the first attribute is copied.
        final boolean enabled = ModuleIndexer.isEnabled();
        try
        {
            if ( dynamicAttributes != null && !dynamicAttributes.isEmpty() )
            {
                returnDynamicAttributes = Maps.newHashMap();
                for ( DynamicAttribute2 attribute : dynamicAttributes.values() )
                {
                    returnDynamicAttributes.put( attribute.getName(),
                            attribute.getValue() );
                    if ( !enabled )
                    {
                        break;
                    }
                }
            }
        }
        catch ( final IndexException ex )
        {
            throw ex;
        }
        return returnDynamicAttributes;
    }

    /**
     * Searches for the single id with the IS_INSTRUCTOR criteria in index order and requests
     * page(1, 1), since only the total count is read. Any total count above 0 means true.
     */
    public boolean isInstructor( String id )
    {
        try
        {
            ModuleSearchRequest searchRequest = new InstructorSearchBuilder()
                    .init()
                    .withIds( Sets.newHashSet( id ) )
                    .withCriteria( FieldCriteria.IS_INSTRUCTOR )
                    .sortBy(
                            SortField2.INDEX_ORDER, ColumnSorting.NONE )
                    .page( 1, 1 ).build();
            return search( searchRequest ).first > 0;
        }
        catch ( com.lorlator.core.CoreException r )
        {
            r.printStackTrace();
        }
        return false;
    }

    @Override
    protected SearchModule<SearchHit, ModuleSearchRequest> createSolrSearch(
            ContextManager context,
            String futureSessionAvailabilityDate,
            Map<IndexCategory, String> futureSesionsAvailabilityDateMap )
    {
        // Passes the future-session availability date and its per-category map on to the Solr
        // searcher.
        return new InstructorSolrSearcher( futureSessionAvailabilityDate,
                futureSesionsAvailabilityDateMap, context );
    }

    @Override
    protected SearchModule<SearchHit, ModuleSearchRequest> createLocalSearch(
            ContextManager context )
    {
        return new ModuleSearcher( context );
    }

    @Override
    protected SearchModule<SearchHit, ModuleSearchRequest> createConnectionSearch(
            ContextManager context,
            Connection connection )
    {
        // A connection-based search is never built here; every call throws IndexException with the
        // base class's errorMessage.
        throw new IndexException( errorMessage );
    }
}
