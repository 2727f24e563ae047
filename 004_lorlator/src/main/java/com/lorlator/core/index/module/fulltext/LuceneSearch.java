/*
 * Runs reference-resource searches against a local Lucene index. search acquires a searcher from
 * the pool and turns the request into a QueryClause with buildQuery. It then converts that clause
 * into a Lucene query bound to the same searcher, fetches top documents and builds
 * SearchResultItems from the requested stored fields. The searcher is released in a finally block
 * once acquired. buildQuery is static and is also used by the Solr-backed ReferenceResourceSearch,
 * so both backends share clause construction. Here failures are logged and returned as an empty
 * result instead of being thrown.
 */
package com.lorlator.core.index.module.fulltext;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.AbstractLuceneSearch;
import com.lorlator.appl.DocumentWrapper;
import com.lorlator.appl.SearchModule;
import com.lorlator.appl.search.BaseSearchParams;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.index.query.clause.BooleanQueryBuilder;
import com.lorlator.core.index.query.clause.EmptyQuery;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.facet.taxonomy.SearcherTaxonomyManager;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;

public class LuceneSearch extends AbstractLuceneSearch implements SearchModule<SearchResultItem, SearchRequest> {
    private final ContextManager context;
    public static final String NAME;

    public LuceneSearch(ContextManager context) {
        // Passes the searcher pool for the REFERENCE_RESOURCE index to the base class, the same
        // index type toLuceneQuery binds the searcher to.
        super(context.getIndexManager().getSearcherManager(IndexType.REFERENCE_RESOURCE));
        this.context = context;
    }

    /**
     * Returns null when buildQuery yields no clause, as for an empty search, and search turns that
     * null into an empty result. Otherwise findTopDocs runs the query for this request.
     */
    private TopDocs searchDocs(SearchRequest sp, IndexSearcher searcher) throws ParseException, IOException {
        // The clause is converted only when present, so no Lucene query is built for empty
        // searches.
        Optional<Query> luceneQuery = buildQuery(this.context, sp).map(qc -> {
            return toLuceneQuery(searcher, qc);
        });
        if (!luceneQuery.isPresent()) {
            return null;
        }
        return findTopDocs(luceneQuery.get(), sp, searcher);
    }

    @Override
    protected Sort getSort(BaseSearchParams searchParams) {
        Sort result;
        try {
            if (StringUtils.isNotBlank(searchParams.getKeywords())) {
                result = Sort.RELEVANCE;
            } else {
                result = new Sort(new SortField(FieldName.DISPLAY_LEARNING_ID.getSortName(), SortField.Type.STRING, false));
            }
            return result;
        } catch (RuntimeException e) {
            throw e;
        }
    }

    /**
     * Gathers clauses in a multimap keyed by occurrence, in a fixed order: every QueryBuilder
     * constant, then every FieldName constant, then each filter pair on the request. Collection
     * runs before the empty-search check. For example, one MUST and two SHOULD clauses produce a
     * BooleanQueryBuilder holding those three entries. With no clauses at all the result is an
     * EmptyQuery, and an empty search gives Optional.empty().
     */
    public static Optional<QueryClause> buildQuery(ContextManager context, SearchRequest searchParams) throws ParseException, IOException {
        Multimap<BooleanClause.Occur, QueryClause> queries = ArrayListMultimap.create();
        QueryBuilder[] queryBuilderArr = QueryBuilder.values();
        int length = queryBuilderArr.length;
        for (int i = 0; length > i; i++) {
            QueryBuilder qbf = queryBuilderArr[i];
            qbf.addClauses(context, searchParams, queries);
        }
        FieldName[] values = FieldName.values();
        int length2 = values.length;
        for (int i2 = 0; length2 > i2; i2++) {
            FieldName fn = values[i2];
            fn.addClauses(searchParams, queries);
        }
        Iterator<Pair<FieldName, Object>> it = searchParams.getFilters().iterator();
        while (it.hasNext()) {
            Pair<FieldName, Object> oneFilter = it.next();
            oneFilter.first.addFilterClause(queries, oneFilter.second);
        }
        // An empty search takes precedence over any collected clauses, so callers return no
        // results without querying.
        if (searchParams.isEmptySearch()) {
            return Optional.empty();
        }
        if (queries.isEmpty()) {
            return Optional.of(new EmptyQuery());
        }
        BooleanQueryBuilder bqb = new BooleanQueryBuilder();
        for (Map.Entry<BooleanClause.Occur, QueryClause> entry : queries.entries()) {
            bqb.add(entry.getValue(), entry.getKey());
        }
        return Optional.of(bqb);
    }

    private Pair<List<SearchResultItem>, Integer> emptyResult() {
        return Pair.of(Collections.emptyList(), 0);
    }

    @Override
    public Pair<List<SearchResultItem>, Integer> search(SearchRequest searchParams) {
        Pair<List<SearchResultItem>, Integer> pair;
        // Declared outside the try so the finally block can release what was acquired. It stays
        // null if acquire throws, and then nothing is released.
        SearcherTaxonomyManager.SearcherAndTaxonomy pair2 = null;
        try {
            try {
                pair2 = this.searcherPool.acquire();
                IndexSearcher searcher = pair2.searcher;
                TopDocs docs = searchDocs(searchParams, searcher);
                if (docs == null) {
                    pair = emptyResult();
                    return pair;
                }
                pair = collectResults(searcher, docs, searchParams, searchParams.getQuery());
                return pair;
            } catch (Exception exc) {
                LoggerFactory.getLogger().log(LogLevel.ERROR, "", exc);
                return emptyResult();
            }
        } finally {
            if (pair2 != null) {
                try {
                    this.searcherPool.release(pair2);
                } catch (IOException e) {
                    LoggerFactory.getLogger().log(LogLevel.ERROR, "", e);
                }
            }
        }
    }

    /**
     * Loads only the fields in the request's search scope for each score doc. Before items are
     * built, it sets this module's roles on the request. Titles are resolved across all items in
     * one call. The returned count is totalHits, which can be larger than the number of items
     * loaded.
     */
    private Pair<List<SearchResultItem>, Integer> collectResults(IndexSearcher searcher, TopDocs docs, SearchRequest searchParams, Query originalQuery) throws IOException, ParseException, InvalidTokenOffsetsException {
        // A search with zero hits returns before any documents are loaded.
        if (docs.totalHits <= 0) {
            return emptyResult();
        }
        Set<String> fieldNames = fieldNames(searchParams.getSearchScope());
        List<SearchResultItem> items = Lists.newArrayList();
        searchParams.setRoles(this.roles);
        for (int i = 0; i < docs.scoreDocs.length; i++) {
            Document document = searcher.doc(docs.scoreDocs[i].doc, fieldNames);
            items.add(SearchResultItem.fromSearchResult(searchParams.getSearchScope(), searchParams.getLanguage(), searchParams.getTimeZone(), new DocumentWrapper(document)));
        }
        SearchResultItem.resolveTitles(this.context, items);
        return Pair.of(items, Integer.valueOf(docs.totalHits));
    }

    private Set<String> fieldNames(SearchScope searchScope) {
        Set<String> set = Sets.newHashSet();
        for (FieldName fn : searchScope.getFields()) {
            set.add(fn.getName());
        }
        return set;
    }

    private Query toLuceneQuery(IndexSearcher searcher, QueryClause q) {
        // The supplier map lets the clause resolve REFERENCE_RESOURCE to the same searcher the
        // main search uses.
        return q.toQuery(this.context.getIndexManager(), ImmutableMap.of(IndexType.REFERENCE_RESOURCE, (Supplier<IndexSearcher>) () -> {
            return searcher;
        }));
    }

    static {
        // XOR-decodes the string constant with a rotating key
        char[] str = "".toCharArray();
        int length = str.length;
        // Same decoding scheme as in ContentField, here with a key of 1 XOR the position's key,
        // and the result is stored in NAME.
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 255;
                    break;
                case 1:
                    key = 131;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 145;
                    break;
                case 4:
                    key = 17;
                    break;
                case 5:
                    key = 193;
                    break;
                default:
                    key = 112;
                    break;
            }
            str[i] = (char) (str[i] ^ (1 ^ key));
        }
        NAME = new String(str).intern();
    }
}
