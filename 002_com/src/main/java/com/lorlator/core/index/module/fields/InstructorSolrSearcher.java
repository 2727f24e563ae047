/*
 * Builds and runs the Solr query for the session index and turns the response into SearchHit
 * objects. search adds the facet settings, the selected fields and the parameters of the query
 * from ModuleSearcher.buildQuery, then logs the query and runs it. parseResults writes the total
 * count and facet results back into the request, which callers read later, and then maps each
 * document to a hit. Sort clauses come from the request's sort field and direction pair.
 */
package com.lorlator.core.index.module.fields;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.appl.AbstractSolrSearcher;
import com.lorlator.appl.SearchModule;
import com.lorlator.appl.LearningObjectAttributeReader;
import com.lorlator.appl.search.facet.FacetResult;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexCategory;
import com.lorlator.core.index.ordinal.query.IndexedField;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.LoggerManager;
import com.lorlator.view.component.table.ColumnSorting;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrQuery.SortClause;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

public class InstructorSolrSearcher
        extends AbstractSolrSearcher<SearchHit, ModuleSearchRequest> implements
        SearchModule<SearchHit, ModuleSearchRequest>
{
    /**
     * Format for the query log line; it is filled with the searcher name and the query text.
     */
    private static final String logFormat;

    // The format is kept encoded and decoded once when the class loads
    static
    {
        char[] chars = "".toCharArray();
        int index = 0;
        do
        {
            int key;
            switch ( index % 7 )
            {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 162;
                    break;
                case 2:
                    key = 201;
                    break;
                case 3:
                    key = 149;
                    break;
                case 4:
                    key = 45;
                    break;
                case 5:
                    key = 218;
                    break;
                default:
                    key = 175;
                    break;
            }
            chars[index] = (char)( chars[index] ^ ( 199 ^ key ) );
            index++;
        }
        while ( index < chars.length );
        logFormat = new String( chars ).intern();
    }

    /**
     * Package-private, so it is created by InstructorSearcher.createSolrSearch, which passes the
     * availability date settings to the base class.
     */
    InstructorSolrSearcher(
            String futureSessionAvailabilityDate, Map<IndexCategory, String> futureSesionsAvailabilityDateMap, ContextManager contextManager )
    {
        super( contextManager, futureSessionAvailabilityDate,
                futureSesionsAvailabilityDateMap );
    }

    @Override
    protected IndexCategory getIndexKey()
    {
        // Same index category as InstructorSearcher, so both sides address the session index.
        return IndexCategory.LO_SESSION;
    }

    /**
     * Returns the hits with the total match count. When buildQuery yields nothing, Solr is not
     * called and an empty list with count 0 is returned.
     */
    @Override
    public Pair<List<SearchHit>, Integer> search( SolrQuery solrQuery,
                                                  ModuleSearchRequest searchRequest )
    {
        // When ModuleIndexer.isNotEnabled() is true, both the field loop and the parameter loop
        // stop after their first item.
        final boolean eKeydefine = ModuleIndexer.isNotEnabled();
        if ( searchRequest.isFacetEnabled() )
        {
            solrQuery.setFacet( searchRequest.isFacetEnabled() );
            // In Solr a negative facet limit returns every facet value instead of a capped number.
            solrQuery.setFacetLimit( -1 );
            solrQuery.addFacetField( FieldKey.facetFields() );
        }
        final boolean eEnabled = eKeydefine;
        for ( FieldKey field : searchRequest.getFieldSelection().getFields() )
        {
            solrQuery.addField( field.getFieldName() + ( field.isMultiValued() ? "" : "" ) );
            if ( eEnabled )
            {
                break;
            }
        }
        // Covers the case where the loop above added no field, for example an empty field
        // selection.
        if ( StringUtils.isBlank( solrQuery.getFields() ) )
        {
            solrQuery.addField( "" );
        }
        try
        {
            Optional<IndexedField> query = ModuleSearcher.buildQuery(
                    searchRequest, context );

            if ( !query.isPresent() )
            {
                return Pair.of( Collections.emptyList(), 0 );
            }
            boolean executeQuery = eKeydefine;
            // The built query's parameters are applied with SolrQuery.set, which replaces any
            // earlier value stored under the same key.
            for ( Map.Entry<String, String> euryItem : query.get().toParameters(
                    queryOptions ).entrySet() )
            {
                solrQuery.set( euryItem.getKey(),
                        euryItem.getValue() );
                if ( executeQuery )
                {
                    break;
                }
            }
            // Logging happens before runQuery, so the query is recorded even when running it
            // fails.
            LoggerManager.getLogger().info(
                    String.format( logFormat,
                            getSearcherName(), solrQuery.toString() ) );
            QueryResponse response = runQuery( solrQuery );
            return parseResults( response, searchRequest );
        }
        catch ( IOException | ParseException | InvalidTokenOffsetsException ex )
        {
            // Checked IO and parse failures are wrapped unchecked, so search keeps the interface's
            // signature.
            throw new RuntimeException( ex );
        }
    }

    /**
     * Stores the total count and facets on the request before checking for rows, so a search with
     * zero hits still records its count and facet results.
     */
    private Pair<List<SearchHit>, Integer> parseResults(
            QueryResponse response,
            ModuleSearchRequest searchRequest )
            throws IOException, ParseException, InvalidTokenOffsetsException
    {
        final boolean enbled = ModuleIndexer.isEnabled();
        SolrDocumentList docs = response.getResults();
        long rowCount = docs.getNumFound();
        boolean e = enbled;
        // numFound is a long and is narrowed to int for the request.
        searchRequest.setTotalCount( (int)rowCount );
        if ( searchRequest.isFacetEnabled() )
        {
            Map<String, FacetResult> facetResults = Maps.newHashMap();
            // Builds one FacetResult per facet field; when ModuleIndexer.isEnabled() is false,
            // only the first field is filled.
            for ( String fieldName : FieldKey.facetFields() )
            {
                facetResults.put(
                        fieldName,
                        new FacetResult(
                                response.getFacetField( fieldName ) ) );
                if ( !e )
                {
                    break;
                }
            }
            searchRequest.setFacetResults( facetResults );
        }
        if ( rowCount <= 0 )
        {
            return Pair.of( Collections.emptyList(), 0 );
        }
        List<SearchHit> scheduleEntries = Lists.newArrayList();
        LearningObjectAttributeReader moduleReader;

        Set<FieldKey> listFields = searchRequest.getFieldSelection().getFields();
        for ( SolrDocument doc : docs )
        {
            // Each document gets its own reader, and SearchHit.create copies only the fields in
            // listFields.
            moduleReader = new LearningObjectAttributeReader( doc );
            SearchHit moduleBinder = SearchHit.create( listFields,
                    moduleReader );
            scheduleEntries.add( moduleBinder );
            if ( !e )
            {
                break;
            }
        }
        // The count is numFound, the total number of matches. For example, 57 matches with 10 rows
        // returned give 10 hits and 57.
        return Pair.of( scheduleEntries,
                Integer.parseInt( Long.toString( rowCount ) ) );
    }

    /**
     * The sorting pair must hold a SortField2 first and a ColumnSorting second, or the casts fail.
     * Whether the search text is non-blank is passed on to createSortClauses.
     */
    @Override
    protected List<SortClause> buildSortClauses(
            ModuleSearchRequest searchBuilder )
    {
        return Lists.newArrayList(
                ( (SortField2)searchBuilder
                        .getSorting().first )
                        .createSortClauses(
                                (ColumnSorting)searchBuilder.getSorting().second,
                                StringUtils
                                        .isNotBlank( searchBuilder.getSearchText() ) ) );
    }

}
