/*
 * Runs the same reference-resource searches against a Solr collection. runQuery limits the
 * returned fields to the request's search scope and reuses LuceneSearch.buildQuery to build the
 * clause. It turns the clause into Solr parameters through the index's field mapping and passes
 * the query to the base class's executeQuery. The overrides here supply the sort order and the
 * conversion of Solr documents into SearchResultItems, done the same way as on the Lucene path.
 */
package com.lorlator.core.index.module.fulltext;

import com.google.common.collect.Lists;
import com.lorlator.appl.AbstractIndexSearch;
import com.lorlator.appl.DocumentWrapper;
import com.lorlator.appl.SearchModule;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.util.Pair;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

public class ReferenceResourceSearch extends AbstractIndexSearch<SearchResultItem, SearchRequest> implements SearchModule<SearchResultItem, SearchRequest> {
    private static final String sortFieldName;

    public ReferenceResourceSearch(ContextManager context, String collection, Map<IndexType, String> fields) {
        super(context, collection, fields);
    }

    @Override
    protected IndexType getIndexType() {
        return IndexType.REFERENCE_RESOURCE;
    }

    @Override
    public Pair<List<SearchResultItem>, Integer> runQuery(SolrQuery query, SearchRequest searchParams) {
        // Requests each field in scope explicitly, so only those values come back.
        Iterator<FieldName> it = searchParams.getSearchScope().getFields().iterator();
        while (it.hasNext()) {
            query.addField(it.next().getName());
        }
        // If the scope added no fields, one explicit field entry is still added so the field list
        // is not blank.
        if (StringUtils.isBlank(query.getFields())) {
            query.addField("");
        }
        try {
            Optional<QueryClause> q = LuceneSearch.buildQuery(this.context, searchParams);
            // Unlike LuceneSearch.search, an empty search returns null here rather than an empty
            // pair, so callers must handle null.
            if (!q.isPresent()) {
                return null;
            }
            // Each pair from the clause becomes a single-valued Solr parameter and replaces any
            // value already set under that key.
            Map<String, String> m = q.get().toSolrParams(getFieldMapping());
            for (Map.Entry<String, String> entry : m.entrySet()) {
                query.set(entry.getKey(), new String[]{entry.getValue()});
            }
            return executeQuery(query, searchParams, null);
        } catch (IOException | ParseException | InvalidTokenOffsetsException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected List<SolrQuery.SortClause> getSortClauses(SearchRequest searchParams) {
        SolrQuery.SortClause sortClause;
        try {
            if (StringUtils.isNotBlank(searchParams.getKeywords())) {
                sortClause = new SolrQuery.SortClause(sortFieldName, SolrQuery.ORDER.desc);
            } else {
                sortClause = new SolrQuery.SortClause(FieldName.DISPLAY_LEARNING_ID.getSortName(), SolrQuery.ORDER.asc);
            }
            SolrQuery.SortClause ordering = sortClause;
            return Lists.newArrayList(ordering);
        } catch (RuntimeException e) {
            throw e;
        }
    }

    @Override
    protected Pair<List<SearchResultItem>, Integer> toResults(QueryResponse qr, SearchRequest searchParams, Query query) throws IOException, ParseException, InvalidTokenOffsetsException {
        SolrDocumentList results = qr.getResults();
        // A search with zero matches returns before any items are built.
        if (results.getNumFound() <= 0) {
            return Pair.of(Collections.emptyList(), 0);
        }
        List<SearchResultItem> items = Lists.newArrayList();
        searchParams.setRoles(this.roles);
        Iterator<SolrDocument> it = results.iterator();
        while (it.hasNext()) {
            SolrDocument document = it.next();
            // The same result-building call as on the Lucene path, with the Solr document wrapped
            // in a DocumentWrapper.
            items.add(SearchResultItem.fromSearchResult(searchParams.getSearchScope(), searchParams.getLanguage(), searchParams.getTimeZone(), new DocumentWrapper(document)));
        }
        SearchResultItem.resolveTitles(this.context, items);
        // The long total goes through its decimal text into Integer.parseInt, which throws
        // NumberFormatException above Integer.MAX_VALUE, for example at 3000000000.
        return Pair.of(items, Integer.parseInt(Long.toString(results.getNumFound())));
    }

    static {
        // XOR-decodes the string constant with a rotating key
        char[] str = "".toCharArray();
        int length = str.length;
        // Same decoding scheme, with a key of 236 XOR the position's key, and the result is stored
        // as the keyword sort field name.
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 205;
                    break;
                case 1:
                    key = 194;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 143;
                    break;
                case 4:
                    key = 107;
                    break;
                case 5:
                    key = 89;
                    break;
                default:
                    key = 106;
                    break;
            }
            str[i] = (char) (str[i] ^ (236 ^ key));
        }
        sortFieldName = new String(str).intern();
    }
}
