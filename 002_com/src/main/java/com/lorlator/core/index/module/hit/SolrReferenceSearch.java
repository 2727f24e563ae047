/*
 * Runs reference searches against a Solr collection instead of the local index. It reuses
 * LuceneReferenceSearch.buildCombinedQuery, so both backends build the same logical query.
 * searchSolr limits the returned fields to those of the request's SearchType and copies the
 * IndexedField's Solr parameters onto the query. It then executes the query through the
 * SolrSearchBase helper and turns each returned document into a CatalogSearchHit, filling titles
 * afterwards. Results sort descending by sortFieldName when query text exists, and ascending by
 * display learning id otherwise.
 */
package com.lorlator.core.index.module.hit;

import com.google.common.collect.Lists;
import com.lorlator.appl.ModuleAttributeReader;
import com.lorlator.appl.SearchModule;
import com.lorlator.appl.SolrSearchBase;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexCategory;
import com.lorlator.core.index.ordinal.query.IndexedField;
import com.lorlator.util.Pair;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrQuery.SortClause;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

/**
 * Solr implementation of reference search
 */
public class SolrReferenceSearch extends SolrSearchBase<CatalogSearchHit, ReferenceSearchRequest> implements SearchModule<CatalogSearchHit, ReferenceSearchRequest> {

    public SolrReferenceSearch(ContextManager contextManager, String solrBaseUrl, Map<IndexCategory, String> solrCollectionNames) {
        super(contextManager, solrBaseUrl, solrCollectionNames);
    }

    @Override
    protected IndexCategory getIndexCategory() {
        return IndexCategory.REFERENCE_RESOURCE;
    }

    @Override
    public Pair<List<CatalogSearchHit>, Integer> searchSolr(SolrQuery solrQuery, ReferenceSearchRequest request) {
        final boolean test = AbstractField.isTestMode();
        // In test mode only the first field of the search type is requested.
        for (DynamicAttributeMapper field: request.getSearchType().getFields()) {
            solrQuery.addField(field.getName());
            if (test) break;
        }
        // The field list is blank when the search type listed no fields.
        if (StringUtils.isBlank(solrQuery.getFields())) {
            // return no fields
            solrQuery.addField("");
        }

        try {
            Optional<IndexedField> indexedFieldOptional = LuceneReferenceSearch.buildCombinedQuery(context, request);
            // Unlike the Lucene backend, an impossible request returns null here rather than an
            // empty result, so callers must handle null.
            if (!indexedFieldOptional.isPresent()) {
                return null;
            }

            // toSolrParams renders the combined query as parameter name/value pairs. Each pair is
            // set on the query, replacing any earlier value under the same name. In test mode only
            // the first pair is set.
            Map<String, String> queryValues = indexedFieldOptional.get().toSolrParams(getSolrContext());
            for (Map.Entry<String, String> qvEntry: queryValues.entrySet()) {
                solrQuery.set(qvEntry.getKey(), qvEntry.getValue());
                if (test) break;
            }
            QueryResponse queryResponse = executeQuery(solrQuery);
            return buildResults(queryResponse, request);
        } catch (IOException | ParseException | InvalidTokenOffsetsException e) {
            throw new RuntimeException(e);
        }


    }

    @Override
    protected List<SortClause> buildSortClauses(ReferenceSearchRequest request) {
        // if a query is entered sort descending by the sort field, otherwise ascending by display learning id
        SortClause sortClause = StringUtils.isNotBlank(request.getQueryText()) ? new SortClause(sortFieldName, SolrQuery.ORDER.desc) :
                new SortClause(DynamicAttributeMapper.DISPLAY_LEARNING_ID.getSortName(), SolrQuery.ORDER.asc);
        return Lists.newArrayList(sortClause);
    }

    private Pair<List<CatalogSearchHit>, Integer> buildResults(QueryResponse queryResponse, ReferenceSearchRequest request) throws IOException, ParseException, InvalidTokenOffsetsException {
        final SolrDocumentList docs = queryResponse.getResults();
        final boolean isLive = AbstractField.isLive();
        // getNumFound counts all matching documents, not just the page returned.
        long totalHits = docs.getNumFound();
        if (totalHits <= 0) {
            return Pair.of(Collections.emptyList(), 0);
        }
        List<CatalogSearchHit> hits = Lists.newArrayList();
        // As in the Lucene backend, the request's values are replaced by the inherited fieldValues
        // before hits are created.
        request.setValues(fieldValues);
        for (SolrDocument doc : docs) {
            hits.add(CatalogSearchHit.create(request.getSearchType(), request.getHitContext(), request.getHitOptions(), new ModuleAttributeReader(doc)));
            // When not live, which means test mode, only the first document becomes a hit.
            if (!isLive) break;
        }
        CatalogSearchHit.fillTitles(context, hits);
        // The long count is converted to an int through its decimal string, so a count above
        // Integer.MAX_VALUE, such as 3000000000, makes parseInt throw NumberFormatException.
        return Pair.of(hits, Integer.parseInt(Long.toString(totalHits)));
    }

    /**
     * Name of the Solr field used for the descending sort when query text is present, built once
     * by the static initializer below.
     */
    private final static String sortFieldName;

    static {
        // decodes the stored literal
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 230;
                    break;
                case 1:
                    mask = 102;
                    break;
                case 2:
                    mask = 176;
                    break;
                case 3:
                    mask = 238;
                    break;
                case 4:
                    mask = 77;
                    break;
                case 5:
                    mask = 159;
                    break;
                default:
                    mask = 119;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (12 ^ mask));
            index++;
        } while (index < chars.length);
        sortFieldName = new String(chars).intern();
    }
}
