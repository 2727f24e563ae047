/*
 * Builds and runs the Solr query for the session index and converts the response into ModuleItems.
 * search adds facet fields when facets are requested and sets the returned fields from the
 * criteria's filter handler. It then applies the parameters of the clause built by
 * DefaultLoSearcher.buildClause, logs the query and delegates to executeQuery, whose response
 * handling is parseResponse. parseResponse writes the total count and facets back onto the
 * criteria, so the same criteria object carries results out as well as requests in. Checked parse,
 * IO and highlighting exceptions from search are rethrown as RuntimeException.
 */
package com.lorlator.core.index.module.attribute;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.appl.AbstractIndexSearch;
import com.lorlator.appl.SearchModule;
import com.lorlator.appl.SolrDocumentAdapter;
import com.lorlator.appl.search.facet.FacetFieldWrapper;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.index.query.solr.QueryClause;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.LoggerFactory;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

public class SolrLoSearcher extends AbstractIndexSearch<ModuleItem, SearchCriteria> implements SearchModule<ModuleItem, SearchCriteria> {

    /**
     * Format string for the query log, filled with the core name and the query text.
     */
    private static final String logFormat;

    // XOR-decoded when the class is loaded
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 238;
                    break;
                case 3:
                    key = 165;
                    break;
                case 4:
                    key = 232;
                    break;
                case 5:
                    key = 19;
                    break;
                default:
                    key = 171;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (211 ^ key));
            index++;
        } while (index < chars.length);
        logFormat = new String(chars).intern();
    }

    SolrLoSearcher(String name,
                   Map<IndexType, String> solrRoots,
                   ContextManager cm) {
        super(cm, name, solrRoots);
    }

    @Override
    protected IndexType getIndexType() {
        return IndexType.LO_SESSION;
    }

    @Override
    public Pair<List<ModuleItem>, Integer> search(SolrQuery query, SearchCriteria criteria) {
        try {
            if (criteria.isFacetEnabled()) {
                query.setFacet(criteria.isFacetEnabled());
                // In Solr a facet limit of -1 means no cap on the number of values returned per
                // facet field.
                query.setFacetLimit(-1);
                query.addFacetField(SessionField.getFacetFields());
            }

            /* fields to return */
            Set<SessionField> fieldNames = criteria.getFilterHandler().getFields();

            for (SessionField fieldName : fieldNames) {
                query.addField(fieldName.getFieldName() + (fieldName.isDynamic() ? "" : ""));
            }

            if (StringUtils.isBlank(query.getFields())) {
                query.addField("");
            }

            Optional<QueryClause> q = DefaultLoSearcher.buildClause(criteria, context);

            // An absent clause returns an empty list with total 0 without sending anything to
            // Solr.
            if (!q.isPresent()) {
                return Pair.of(Collections.emptyList(), 0);
            }

            // query.set replaces any value already held under the same key, so clause parameters
            // take precedence.
            Map<String, String> params = q.get().toParams(solrRoots);

            for (Map.Entry<String, String> entry : params.entrySet()) {
                query.set(entry.getKey(), entry.getValue());
            }

            LoggerFactory.getLogger().info(String.format(logFormat, getCoreName(), query.toString()));

            return executeQuery(query, criteria, null);

        } catch (IOException | ParseException | InvalidTokenOffsetsException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected Pair<List<ModuleItem>, Integer> parseResponse(QueryResponse response, SearchCriteria criteria, Query query) throws IOException, ParseException, InvalidTokenOffsetsException {
        SolrDocumentList documents = response.getResults();
        long totalResults = documents.getNumFound();

        // The total is stored on the criteria before the empty check, so callers see 0 on an empty
        // result.
        criteria.setTotalCount((int) totalResults);

        // Facets are recorded even when there are no hits, since this runs before the early
        // return.
        if (criteria.isFacetEnabled()) {
            Map<String, FacetFieldWrapper> map = Maps.newHashMap();

            for (String f : SessionField.getFacetFields()) {
                FacetField ff = response.getFacetField(f);

                map.put(f, new FacetFieldWrapper(ff));
            }

            criteria.setFacets(map);
        }

        if (totalResults <= 0) {
            return Pair.of(Collections.emptyList(), 0);
        }

        List<ModuleItem> results = Lists.newArrayList();

        Set<SessionField> fields = criteria.getFilterHandler().getFields();

        for (SolrDocument doc : documents) {
            // Each document is converted using only the fields that were requested in search.
            results.add(ModuleItem.createFrom(fields, new SolrDocumentAdapter(doc)));
        }

        // Converts the long count to int via its string form; a count outside int range makes
        // parseInt throw NumberFormatException.
        return Pair.of(results, Integer.parseInt(Long.toString(totalResults)));
    }

    @Override
    protected List<SolrQuery.SortClause> getSortClauses(SearchCriteria criteria) {
        // Uses the criteria's sort mode and direction, passing whether a non-blank keyword is
        // present.
        return Lists.newArrayList(criteria.getSorting().first.toSortClauses(criteria.getSorting().second,
                StringUtils.isNotBlank(criteria.getKeyword())));
    }
}
