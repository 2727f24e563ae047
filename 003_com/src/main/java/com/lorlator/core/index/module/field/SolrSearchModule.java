/*
 * Runs the same learning-object search against a Solr session index. The query clause comes from
 * LuceneSearchModule.buildQuery and is turned into Solr request parameters. The inherited
 * executeQuery sends the request, and the response is mapped to LearningObjectRecords with the
 * same field-selector population used on the Lucene side. Faceting, requested fields and sort
 * clauses are all taken from ModuleSearchCriteria. The total hit count and the facet readers are
 * written back to the criteria as side effects.
 */
package com.lorlator.core.index.module.field;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.appl.AbstractSearcher;
import com.lorlator.appl.ModuleBResultPopulator;
import com.lorlator.appl.SearchProvider;
import com.lorlator.appl.search.core.FacetReader;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.BaseLogger;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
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

public class SolrSearchModule extends AbstractSearcher<LearningObjectRecord, ModuleSearchCriteria> implements SearchProvider<LearningObjectRecord,ModuleSearchCriteria> {

    

    
    /**
     * Passes the host string and the index-type map to the parent searcher, which uses them to
     * reach Solr.
     */
    SolrSearchModule(String solrHost, Map<IndexType, String> compositeKey, ContextManager context)
    {
        super(context, solrHost, compositeKey);
    }
    
    /**
     * Selects the LO_SESSION index, the same index the Lucene module opens.
     */
    @Override
    protected IndexType getSessionKey() {
        return IndexType.LO_SESSION;
    }


    /**
     * Adds faceting and the requested fields to the caller's query object, which changes that
     * object. It then fills the query parameters from the clause and executes. If the criteria ask
     * for an empty result, it returns an empty list with a count of 0 without contacting Solr.
     * Checked exceptions are rethrown wrapped in a RuntimeException.
     */
    @Override
    public Pair<List<LearningObjectRecord> , Integer> searchSolr(SolrQuery query, ModuleSearchCriteria criteria) {
        if (criteria.isFaceted()) {
            query.setFacet(criteria.isFaceted());
            // A facet limit of -1 tells Solr to return every facet value, not a truncated top
            // list.
            query.setFacetLimit(-1);
            query.addFacetField(IndexField.facetFieldNames());
        }

         for (IndexField indexField : criteria.getFieldSelector().getFields()) {
            query.addField(indexField.getFieldName() + (indexField.isMultiValued() ? "" : ""));
        }
        if (StringUtils.isBlank(query.getFields())) {
            query.addField("");
        }

        try {
            // Reusing the Lucene clause builder keeps the filters the same for both back ends.
            Optional<QueryClause> o = LuceneSearchModule.buildQuery(criteria, context);
           
            if (!o.isPresent()) {
                return Pair.of(Collections.<LearningObjectRecord>emptyList(), 0);
            }

            // Each generated parameter is set as a single value, which replaces any earlier value
            // for the same name on the query.
            Map<String, String> params = o.get().toParams(queryParams);
            for (Entry<String, String> entry : params.entrySet()) {
                query.set(entry.getKey(), new String[] {entry.getValue()});
            }

            BaseLogger.getDefaultLogger().info( String.format(logFormat, getModuleName(), query.toString()));

            return toResults(executeQuery(query), criteria);
        } catch (IOException | ParseException | InvalidTokenOffsetsException e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * Records the total count and any facet readers on the criteria before checking for hits, so
     * facets are available even when nothing matched. Each returned document becomes a record
     * built from the selected fields. The returned count is the same numFound that was stored on
     * the criteria.
     */
    private Pair<List<LearningObjectRecord>, Integer> toResults(QueryResponse response, ModuleSearchCriteria criteria) throws IOException,
            ParseException, InvalidTokenOffsetsException {
        SolrDocumentList solResults = response.getResults();

        long numFound = solResults.getNumFound();
        // Narrowing to int keeps the criteria's count type. numFound is also returned as the
        // pair's second element below.
        criteria.setTotalCount((int) numFound);
        if (criteria.isFaceted()) {
            Map<String, FacetReader> facetResults = Maps.newHashMap();
            for (String facetField : IndexField.facetFieldNames()) {
                // Facet readers are keyed by the Solr facet field name.
                facetResults.put(facetField, new FacetReader(response.getFacetField(facetField)));
            }

            criteria.setFacetResults(facetResults);
        }

        if (numFound <= 0) {
            return Pair.of(Collections.<LearningObjectRecord>emptyList(), 0);
        }
        List<LearningObjectRecord> resultList = Lists.newArrayList();
        Set<com.lorlator.core.index.module.field.IndexField>  fieldSet = criteria.getFieldSelector().getFields();

        for (SolrDocument solrDocument : solResults) {
            LearningObjectRecord bean = LearningObjectRecord.createFromSet(fieldSet, new ModuleBResultPopulator(solrDocument));
            resultList.add(bean);

        }

        return Pair.of(resultList, Integer.parseInt(Long.toString(numFound)));
    }

    /**
     * Uses the same sort pair as the Lucene module but only passes the direction and whether a
     * keyword is present. Weights and context do not affect Solr sorting.
     */
    @Override
    protected List<SortClause> buildSortClauses(ModuleSearchCriteria criteria) {
        return Lists.newArrayList(criteria.getSortCriteria().first.toSortClauses(criteria.getSortCriteria().second,
                StringUtils.isNotBlank(criteria.getKeyword())));
    }
    /**
     * Format used to log each outgoing query, filled with the module name and the query text. It
     * is set once by the static initializer below.
     */
    private static final String logFormat;

    // decodes the constant from its encoded form
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        char[] buffer = chars;
        int seed = 110;
        int mode;
        if (length <= 1) {
            mode = 0;
        } else {
            mode = 1;
        }
        while (true) {
            if (mode == 0) {
                int key = seed;
                char[] target = buffer;
                int position = index;
                while (true) {
                    char c = target[position];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 45;
                            break;
                        case 1:
                            mask = 97;
                            break;
                        case 2:
                            mask = 98;
                            break;
                        case 3:
                            mask = 99;
                            break;
                        case 4:
                            mask = 125;
                            break;
                        case 5:
                            mask = 107;
                            break;
                        default:
                            mask = 127;
                            break;
                    }
                    target[position] = (char) (c ^ (key ^ mask));
                    index++;
                    if (seed != 0) {
                        break;
                    }
                    key = seed;
                    target = buffer;
                    position = seed;
                }
                mode = 1;
                continue;
            }
            if (length <= index) {
                logFormat = new String(buffer).intern();
                break;
            }
            mode = 0;
        }
    }
}
