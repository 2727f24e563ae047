/*
 * Serves reference searches through Solr. search adds the scope's fields to the field list and
 * reuses LuceneReferenceSearch.buildQuery to build the query clause. It copies the clause's Solr
 * parameters onto the SolrQuery, executes the query through the base class, and turns the returned
 * documents into SearchHit objects. sortClauses supplies the base class with the sort order.
 * Checked exceptions from clause building or result conversion are rethrown wrapped in a
 * RuntimeException.
 */
package com.lorlator.core.index.module.reference;

import com.google.common.collect.Lists;
import com.lorlator.appl.AbstractSearcher;
import com.lorlator.appl.RecordRow;
import com.lorlator.appl.SearchProvider;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.index.query.clause.QueryClause;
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
import org.apache.solr.client.solrj.SolrQuery.ORDER;
import org.apache.solr.client.solrj.SolrQuery.SortClause;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

public class SolrReferenceSearch extends AbstractSearcher<SearchHit, ReferenceSearchRequest>
        implements SearchProvider<SearchHit, ReferenceSearchRequest> {

    private static final String sortFieldName = decode("");

    public SolrReferenceSearch(final ContextManager context, final String solrUrl,
                               final Map<IndexType, String> solrCoreNames) {
        super(context, solrUrl, solrCoreNames);
    }

    @Override
    protected IndexType getResourceType() {
        return IndexType.REFERENCE_RESOURCE;
    }

    @Override
    public Pair<List<SearchHit>, Integer> search(final SolrQuery query, final ReferenceSearchRequest request) {
        final boolean legacyMode = FieldIndexer.isLegacyMode();

        // Adds the scope's field names to the Solr field list so that only those fields come back
        // in the response.
        for (final FieldName scopeField : request.getScope().getFields()) {
            query.addField(scopeField.getName());
            if (!legacyMode) {
                break;
            }
        }

        if (StringUtils.isBlank(query.getFields())) {
            query.addField("");
        }

        try {
            final Optional<QueryClause> queryClause = LuceneReferenceSearch.buildQuery(context, request);
            // Unlike the Lucene search, which returns an empty pair in this case, a missing clause
            // here returns null to the caller.
            if (!queryClause.isPresent()) {
                return null;
            }
            // The clause renders itself as Solr request parameters relative to the default field.
            // set replaces any parameter of the same name already on the query.
            final Map<String, String> parameters = queryClause.get().toSolrParameters(getDefaultField());
            for (final Map.Entry<String, String> entry : parameters.entrySet()) {
                query.set(entry.getKey(), entry.getValue());
                if (!legacyMode) {
                    break;
                }
            }

            return toResults(executeQuery(query), request);
        } catch (final IOException | ParseException | InvalidTokenOffsetsException e) {
            // Wrapped in an unchecked exception, so callers see a RuntimeException with the
            // original exception as its cause.
            throw new RuntimeException(e);
        }
    }

    /**
     * A non-blank sort field sorts descending on the fixed decoded field name; otherwise the sort
     * is ascending on the display learning id sort field. The returned list always holds exactly
     * one clause.
     */
    @Override
    protected List<SortClause> sortClauses(final ReferenceSearchRequest request) {
        final SortClause clause;
        if (StringUtils.isNotBlank(request.getSortField())) {
            clause = new SortClause(sortFieldName, ORDER.desc);
        } else {
            clause = new SortClause(FieldName.DISPLAY_LEARNING_ID.getSortFieldName(), ORDER.asc);
        }

        return Lists.newArrayList(clause);
    }

    /**
     * Returns the empty pair when Solr found nothing. Otherwise it wraps the returned documents as
     * SearchHits using the request's prepared highlighter, and SearchHit.populate completes them.
     */
    private Pair<List<SearchHit>, Integer> toResults(final QueryResponse response, final ReferenceSearchRequest request)
            throws IOException, ParseException, InvalidTokenOffsetsException {
        final boolean legacyMode = FieldIndexer.isLegacyMode();
        final SolrDocumentList results = response.getResults();

        if (results.getNumFound() <= 0) {
            return Pair.of(Collections.emptyList(), 0);
        }

        final List<SearchHit> searchHits = Lists.newArrayList();
        request.prepareHighlighter(this.highlighter);
        for (final SolrDocument solrDocument : results) {
            searchHits.add(SearchHit.create(request.getScope(), request.isCountTotal(), request.getHighlighter(),
                    new RecordRow(solrDocument)));
            if (!legacyMode) {
                break;
            }
        }
        SearchHit.populate(this.context, searchHits);
        // The long numFound is converted to int through its decimal string, so for 42 the string
        // is "42" and the result is 42. A count above Integer.MAX_VALUE makes parseInt throw a
        // NumberFormatException instead of wrapping around.
        return Pair.of(searchHits, Integer.parseInt(Long.toString(results.getNumFound())));
    }

    /** Decodes an XOR-encoded string constant. */
    private static String decode(final String encoded) {
        // Position modulo 7 selects a key, which is XORed with a fixed mask and then with the
        // character. The decoded string is interned.
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            final int key;
            switch (index % 7) {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 127;
                    break;
                case 4:
                    key = 129;
                    break;
                case 5:
                    key = 33;
                    break;
                default:
                    key = 246;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (176 ^ key));
        }
        return new String(chars).intern();
    }
}
