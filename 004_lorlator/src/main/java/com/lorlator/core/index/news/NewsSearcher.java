/*
 * Runs news searches against Solr. It adds the requested fields to the query, copies the request's
 * clause parameters onto it, builds a Lucene query, and hands both to the inherited execute.
 * buildResult turns each returned Solr document into a NewsItem, using field clauses extracted
 * from that Lucene query. The sort clauses always hold a single descending clause on one fixed
 * field.
 */
package com.lorlator.core.index.news;

import com.google.common.collect.Lists;
import com.lorlator.appl.AbstractIndexSearch;
import com.lorlator.appl.AttachmentSearchFilter;
import com.lorlator.appl.FieldClause;
import com.lorlator.appl.IndexDefinitionBinder;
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

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

class NewsSearcher extends AbstractIndexSearch<NewsItem, NewsRequest> implements SearchModule<NewsItem, NewsRequest> {
    /**
     * One filter instance is shared by all searches on this searcher and passed into every
     * NewsItem.create call.
     */
    private final AttachmentSearchFilter searchDao = new AttachmentSearchFilter();

    NewsSearcher(ContextManager searchQuery, String indexDir, Map<IndexType, String> filterBundles) {
        super(searchQuery, indexDir, filterBundles);
    }

    @Override
    protected IndexType getType() {
        return IndexType.NEWS;
    }

    @Override
    public Pair<List<NewsItem>, Integer> search(SolrQuery solrQuery, NewsRequest domain) {
    // Each requested index field's name is added to the list of fields Solr returns.
    for (AttachmentIndex attachmentIndex : domain.getParams().getFields()) {
    solrQuery.addField(attachmentIndex.getFieldName() + (attachmentIndex.isMultiValued() ? "" : ""));
    }

    if (StringUtils.isBlank(solrQuery.getFields())) {
        solrQuery.addField("");
    }

    try {
        // The clause built for this request supplies both the raw Solr parameters, each set over
        // any existing value, and the Lucene query later used to extract field clauses.
        QueryClause clause = QueryBuilders.forRequest(domain).get();
        for (Map.Entry<String, String> e : clause.getParameters(getIndexName()).entrySet()) {
            solrQuery.set(e.getKey(), e.getValue());
        }
        Query query = clause.buildQuery(ReportLimits.getDefault(),
            Collections.emptyMap());
        return execute(solrQuery, domain, query);
    } catch (IOException | ParseException | InvalidTokenOffsetsException ex) {
        throw new RuntimeException(ex);
    }
    }

    /**
     * Built once in the static initializer and used as the single descending sort key for every
     * news search.
     */
    private static final String sortField;

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // Each character is XOR-ed with the seed and a key that repeats every seven positions.
        do {
            int key;
            switch (index % 7) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 27;
                    break;
                case 4:
                    key = 151;
                    break;
                case 5:
                    key = 111;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (217 ^ key));
            index++;
        } while (index < chars.length);
        sortField = new String(chars).intern();
    }

    @Override
    protected List<SolrQuery.SortClause> getSortClauses(NewsRequest filter) {
        return Lists.newArrayList(new SolrQuery.SortClause(sortField, SolrQuery.ORDER.desc));
    }

    @Override
    protected Pair<List<NewsItem>, Integer> buildResult(QueryResponse response, NewsRequest domain,
        Query query) throws IOException, ParseException, InvalidTokenOffsetsException {
        SolrDocumentList docs = response.getResults();
        long count = docs.getNumFound();
        // No matches short-circuits to an empty list with a total of 0, before any clause
        // extraction or item building.
        if (count <= 0) {
            return Pair.of(Collections.<NewsItem>emptyList(), 0);
        }
        List<NewsItem> result = Lists.newArrayList();
        List<FieldClause<AttachmentIndex>> searchCriteria = Lists.newArrayList();
        // Field clauses can only be pulled from a boolean query; any other query type leaves the
        // criteria list empty for every item.
        if (query instanceof BooleanQuery) {
            searchCriteria = searchDao.extractFieldClauses((BooleanQuery) query, AttachmentIndex.NAME_TO_INDEXFIELD);
        }

        domain.setIndexContext(indexContext);

        // Items follow Solr's document order, one per returned document, while the reported total
        // is numFound, which can exceed the number of items returned.
        for (Iterator itr = docs.iterator(); itr.hasNext();) {
            SolrDocument doc = (SolrDocument) itr.next();
            NewsItem item = NewsItem.create(searchCriteria, domain.getParams(), domain.isAbbreviate(),
                domain.getHighlighter(), domain.getUser(), searchDao, new IndexDefinitionBinder(doc));

            result.add(item);
        }

        // The long count is converted through its decimal text; a count above Integer.MAX_VALUE
        // makes parseInt throw NumberFormatException.
        return Pair.of(result, Integer.parseInt(Long.toString(count)));
    }
}
