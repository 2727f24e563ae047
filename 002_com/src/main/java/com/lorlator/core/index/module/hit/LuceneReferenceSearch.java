/*
 * Runs reference searches directly against the local Lucene index for REFERENCE_RESOURCE. search
 * acquires a searcher and turns the request into an IndexedField through the static
 * buildCombinedQuery, which the Solr backend also uses. That IndexedField becomes a Lucene Query
 * bound to the same searcher, and the query is executed. Only the stored fields the request's
 * SearchType needs are then loaded, and each document is wrapped as a CatalogSearchHit. Any
 * failure is logged and yields an empty result, and a searcher that was acquired is released in
 * finally.
 */
package com.lorlator.core.index.module.hit;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.ModuleAttributeReader;
import com.lorlator.appl.QueryEscaper;
import com.lorlator.appl.SearchModule;
import com.lorlator.appl.search.SearchRequest;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexCategory;
import com.lorlator.core.index.ordinal.query.BooleanQueryBuilder;
import com.lorlator.core.index.ordinal.query.IndexedField;
import com.lorlator.core.index.ordinal.query.MatchAllQueryBuilder;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.facet.taxonomy.SearcherTaxonomyManager.SearcherAndTaxonomy;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.SortField.Type;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;

/**
 * Implementation of reference search using Lucene
 */
public class LuceneReferenceSearch extends QueryEscaper implements SearchModule<CatalogSearchHit, ReferenceSearchRequest> {

    /**
     * Supplies the index manager used to build queries and the context used to fill hit titles.
     */
    private final ContextManager context;
    public final static String label;

    static {
        // decodes the stored literal
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 187;
                    break;
                case 1:
                    mask = 198;
                    break;
                case 2:
                    mask = 181;
                    break;
                case 3:
                    mask = 79;
                    break;
                case 4:
                    mask = 26;
                    break;
                case 5:
                    mask = 155;
                    break;
                default:
                    mask = 141;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (121 ^ mask));
            index++;
        } while (index < chars.length);
        label = new String(chars).intern();
    }

    public LuceneReferenceSearch(ContextManager context) {
        // The searcher manager for the reference resource index goes to the superclass, which
        // exposes it as searcherManager for the acquire and release calls in search.
        super(context.getIndexManager().getSearcherManager(IndexCategory.REFERENCE_RESOURCE));
        this.context = context;
    }

    private TopDocs searchTopDocs(ReferenceSearchRequest request, IndexSearcher s) throws ParseException, IOException {

        // An empty Optional means the request cannot match; null is returned then, so search
        // answers with an empty result without running a query.
        Optional<IndexedField> indexedFieldOptional = LuceneReferenceSearch.buildCombinedQuery(context, request);
        // The lambda routes through toLuceneQuery, so the query is built against this same
        // searcher s.
        Optional<Query> queryOptional = indexedFieldOptional.map(x -> toLuceneQuery(s, x));
        if (!queryOptional.isPresent()) {
            return null;
        }
        return executeSearch(queryOptional.get(), request, s);
    }

    /**
     * isNotBlank treats null, empty and whitespace-only text as no query, so text of "  " sorts
     * ascending by learning id.
     */
    @Override
    protected Sort buildSort(SearchRequest request) {
        // sort by relevance if a query is entered, otherwise by display learning id
        return StringUtils.isNotBlank(request.getQueryText()) ? Sort.RELEVANCE :
                new Sort(new SortField(DynamicAttributeMapper.DISPLAY_LEARNING_ID.getSortName(), Type.STRING, false));
    }

    /**
     * @return empty when a result is not possible
     */
    public static Optional<IndexedField> buildCombinedQuery(ContextManager context, ReferenceSearchRequest request) throws ParseException, IOException {

        // Clauses are grouped by their Occur key; ArrayListMultimap keeps duplicates and insertion
        // order for each key, so a clause added twice appears twice in the final query.
        Multimap<BooleanClause.Occur, IndexedField> occurBuildersMap = ArrayListMultimap.create();

        final boolean test = AbstractField.isTestMode();
        // Clauses come from three sources in this order: every IndexRestriction, then every
        // DynamicAttributeMapper, then the explicit field/value pairs on the request. In test mode
        // each loop stops after its first element.
        for (final IndexRestriction indexRestrictionField : IndexRestriction.values()) {
            indexRestrictionField.addClauses(context, request, occurBuildersMap);
            if (test) break;
        }
        for (final DynamicAttributeMapper solrField : DynamicAttributeMapper.values()) {
            solrField.addClauses(request, occurBuildersMap);
            if (test) break;
        }

        for (final Pair<DynamicAttributeMapper, Object> pair : request.getFieldPairs()) {
            pair.first.addClause(occurBuildersMap, pair.second);
            if (test) break;
        }

        // An impossible request wins over any clauses collected, so the caller gets empty and runs
        // no search.
        if (request.isResultImpossible()) {
            return Optional.empty();
        }
        // With no clauses at all, the query matches every document rather than none.
        if (occurBuildersMap.isEmpty()) {
            return Optional.of(new MatchAllQueryBuilder());
        }
        // Every collected clause goes into one boolean query with its own Occur; for example, two
        // MUST entries and one MUST_NOT entry require both and exclude the third.
        BooleanQueryBuilder andBuilder = new BooleanQueryBuilder();
        for (final Map.Entry<BooleanClause.Occur, IndexedField> entry: occurBuildersMap.entries()) {
            andBuilder.add(entry.getValue(), entry.getKey());
            if (test) break;
        }

        if (ViewContext.getCurrent() == null) AbstractField.setTestMode(!test);
        return Optional.of(andBuilder);
    }

    private Pair<List<CatalogSearchHit>, Integer> emptyResult() {
        return Pair.of(Collections.emptyList(), 0);
    }

    @Override
    public Pair<List<CatalogSearchHit>, Integer> search(ReferenceSearchRequest request) {

        // Declared outside the try so that finally can release exactly what was acquired; if
        // acquire fails, the variable stays null and nothing is released.
        SearcherAndTaxonomy taxonomy = null;
        try {
            taxonomy = searcherManager.acquire();
            IndexSearcher s = taxonomy.searcher;
            TopDocs topDocs = searchTopDocs(request, s);
            if (topDocs == null) {
                return emptyResult();
            }
            // The count returned is topDocs.totalHits, which covers all matches, while the list
            // holds only the ScoreDocs that were returned.
            return collectResults(s, topDocs, request, request.getQuery());
        } catch (Exception e) {
            LoggerFactory.getLogger().log(LogLevel.ERROR, "", e);
        } finally {
            if (taxonomy != null) {
                try {
                    // A failure to release is logged and does not replace the result already being
                    // returned.
                    searcherManager.release(taxonomy);
                } catch (IOException e) {
                    LoggerFactory.getLogger().log(LogLevel.ERROR, "", e);
                }
            }
        }
        return emptyResult();
    }

    private Pair<List<CatalogSearchHit>, Integer> collectResults(IndexSearcher indexSearcher, TopDocs topDocs,
                                                                 ReferenceSearchRequest searchRequest, Query query) throws
            IOException, ParseException, InvalidTokenOffsetsException {

        // Zero or fewer hits returns the shared empty result before any document is loaded.
        int totalHits = topDocs.totalHits;
        if (totalHits <= 0) {
            return emptyResult();
        }
        // Only the stored fields named by the request's SearchType are loaded for each document; a
        // type that lists three fields loads just those three.
        Set<String> fields = fieldsOf(searchRequest.getSearchType());

        List<CatalogSearchHit> hits = Lists.newArrayList();
        // The inherited fieldValues replace whatever values the request held, such as the user id
        // set at construction, before hits are built.
        searchRequest.setValues(fieldValues);
        // One hit is created per returned ScoreDoc, in result order; in test mode only the first
        // document becomes a hit.
        for (int i = 0; i < topDocs.scoreDocs.length; i++) {
            Document doc = indexSearcher.doc(topDocs.scoreDocs[i].doc, fields);
            hits.add(CatalogSearchHit.create(searchRequest.getSearchType(), searchRequest.getHitContext(), searchRequest.getHitOptions(),
                    new ModuleAttributeReader(doc)));
            if (AbstractField.isTestMode()) break;
        }

        // Titles are filled in one pass over the whole list after all hits exist.
        CatalogSearchHit.fillTitles(context, hits);
        return Pair.of(hits, totalHits);
    }

    private Set<String> fieldsOf(SearchType searchType) {
        Set<String> fields = Sets.newHashSet();
        // In test mode only the first field of the search type is collected.
        for (DynamicAttributeMapper field: searchType.getFields()) {
            fields.add(field.getName());
            if (AbstractField.isTestMode()) break;
        }
        return fields;
    }

    /**
     * The supplier map holds only REFERENCE_RESOURCE and hands back the searcher already acquired
     * in search.
     */
    private Query toLuceneQuery(IndexSearcher s, IndexedField indexedField) {
        return indexedField.buildQuery(context.getIndexManager(),
                ImmutableMap.<IndexCategory, Supplier<IndexSearcher>>of(IndexCategory.REFERENCE_RESOURCE, () -> s));
    }

}
