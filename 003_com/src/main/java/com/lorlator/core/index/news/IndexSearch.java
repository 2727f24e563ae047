/*
 * Runs news searches against the Lucene news index: it gathers clauses from field constraints,
 * index fields and the search's filter list into one composite clause, turns that into a Lucene
 * query against an acquired searcher, and builds a NewsItem for each returned document. The
 * searcher is acquired per search and released in finally. Any exception is logged and reported as
 * an empty result, so a caller cannot tell an error from no hits.
 */
package com.lorlator.core.index.news;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.AbstractSearcher2;
import com.lorlator.appl.DictionaryResultPopulator;
import com.lorlator.appl.FieldHit;
import com.lorlator.appl.ResultFilterD;
import com.lorlator.appl.SearchProvider;
import com.lorlator.appl.search.AbstractSearch;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.index.query.clause.CompositeClause;
import com.lorlator.core.index.query.clause.MatchAllClause;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.lucene.document.Document;
import org.apache.lucene.facet.taxonomy.SearcherTaxonomyManager.SearcherAndTaxonomy;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;

class IndexSearch extends AbstractSearcher2 implements SearchProvider {
	private final ContextManager context;
	/**
	 * One instance serves every search: it extracts field hits from boolean queries and is passed
	 * on to NewsItem.build.
	 */
	private final ResultFilterD queryBuilder = new ResultFilterD();

	IndexSearch(final ContextManager context) {
		// Takes the searcher manager of the news index, which the base class exposes as
		// searcherManager.
		super(context.getIndexManager().getSearcherManager(IndexType.NEWS));
		this.context = context;
	}

	@Override
	protected Sort getSort(final AbstractSearch search) {
		// Ignores the search and returns relevance order for every search.
		return Sort.RELEVANCE;
	}
	
	private TopDocs searchDocs(final SearchParams search, final IndexSearcher searcher) throws ParseException, IOException {
		// buildQuery always returns a value, so the Optional is empty only if toQuery gives null,
		// which map turns into empty; then no query runs and the caller gets an empty result.
		final Optional<Query> query = buildQuery(search).map(clause-> buildLuceneQuery(searcher, clause));
		if (!query.isPresent()) {
			return null;
		}
		return runQuery(query.get(), search, searcher);
	}

	public static Optional<QueryClause> buildQuery(final SearchParams search) throws ParseException, IOException {
		final Multimap<Occur, QueryClause> clauses = ArrayListMultimap.create();
		for (final FieldConstraint constraint : FieldConstraint.values()) {
			constraint.addQueryClauses(search, clauses);
		}
		for (final DIndexField field : DIndexField.values()) {
			field.addQueryClauses(search, clauses);
		}
		// Read after both loops, so filters they add to the search through addFilter become
		// clauses here as well.
		for (final Pair<DIndexField, Object> filter : search.getFieldFilters()) {
			filter.first.addClause(clauses, filter.second);
		}

		// With no clauses at all, the search matches every document instead of none.
		if (clauses.isEmpty()) {
			return Optional.of(new MatchAllClause());
		} else {
			final CompositeClause result = new CompositeClause();
			// Each clause is added with the Occur it was filed under.
			for (final Map.Entry<Occur, QueryClause> entry : clauses.entries()) {
				result.add(entry.getValue(), entry.getKey());
			}
			return Optional.of(result);
		}
	}

	private Pair<List<NewsItem>, Integer> emptyResult() {
		return Pair.of(Collections.emptyList(), 0);
	}
	
	public Pair<List<NewsItem>, Integer> searchNews(final SearchParams search) {
		SearcherAndTaxonomy ref = null;
		try {
			// Holding the reference keeps the searcher's index snapshot open until it is released
			// below.
			ref = searcherManager.acquire();
			final IndexSearcher searcher = ref.searcher;
			final TopDocs docs = searchDocs(search, searcher);
			// Field clauses for the items come from the search's own query, not from the one built
			// in searchDocs.
			return docs == null ? emptyResult() : collectResults(searcher, docs, search, search.getQuery());
		} catch (final Exception e) {
			BaseLogger.getDefaultLogger().log(LogLevel.ERROR, "", e);
		} finally {
			// ref stays null when acquire fails, so there is nothing to release.
			if (ref != null) {
				try {
					searcherManager.release(ref);
				} catch (final IOException e) {
					BaseLogger.getDefaultLogger().log(LogLevel.ERROR, "", e);
				}
			}
		}
		return emptyResult();
	}

	private Pair<List<NewsItem>, Integer> collectResults(final IndexSearcher searcher, final TopDocs docs, final SearchParams search, final Query query) throws IOException, ParseException, InvalidTokenOffsetsException {
		if (docs.totalHits <= 0) {
			return emptyResult();
		}
		
		List<FieldHit<DIndexField>> fieldClauses = Lists.newArrayList();
		// Only a boolean query is examined; any other query leaves the list empty, so items get no
		// field hits.
		if (query instanceof BooleanQuery) {
			fieldClauses = queryBuilder.collectFieldClauses((BooleanQuery)query, DIndexField.NAME_TO_INDEXFIELD);
		}
		
		// Only stored fields named by the sort order's fields are loaded for each document.
		final Set<String> fieldNames = fieldNames(search.getSortOrder());
		
		final List<NewsItem> result = Lists.newArrayList();
		search.setAnalyzer(analyzer);
		// Items follow scoreDocs order, but the count returned is totalHits, which can exceed the
		// list: 120 matches with 25 returned documents give 25 items and 120.
		for (int i = 0; i < docs.scoreDocs.length; i++) {
			final Document document = searcher.doc(docs.scoreDocs[i].doc, fieldNames);
			final DictionaryResultPopulator populator = new DictionaryResultPopulator(document);
			final NewsItem item = NewsItem.build(fieldClauses, search.getSortOrder(), search.isCountTotal(), search.getHighlighter(), search.getUser(), queryBuilder, populator);
			result.add(item);
		}

		return Pair.of(result, docs.totalHits);
	}
	
	private Set<String> fieldNames(SortOrder order) {
		final Set<String> result = Sets.newHashSet();
		for (DIndexField field : order.fields()) {
			result.addAll(field.getNames());
		}
		return result;
	}

	public static final String encodedName = decode("");

	// XOR-decodes a constant string with a fixed seven-value key
	private static String decode(final String text) {
		final char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			final int key;
			switch (i % 7) {
			case 0:
				key = 18;
				break;
			case 1:
				key = 18;
				break;
			case 2:
				key = 61;
				break;
			case 3:
				key = 155;
				break;
			case 4:
				key = 105;
				break;
			case 5:
				key = 227;
				break;
			default:
				key = 37;
				break;
			}
			chars[i] = (char) (chars[i] ^ (246 ^ key));
		}
		return new String(chars).intern();
	}
	
	@Override
	public Pair search(final AbstractSearch search) {
		// The cast happens outside searchNews's try block, so a search that is not a SearchParams
		// throws ClassCastException to the caller.
		return searchNews((SearchParams) search);
	}

	private Query buildLuceneQuery(final IndexSearcher searcher, final QueryClause clause) {
		// The clause may look up searchers by index type; only the news type is mapped, and its
		// supplier returns the searcher already acquired, so the query is built against the same
		// snapshot that is then searched.
		return clause.toQuery(context.getIndexManager(), ImmutableMap.of(IndexType.NEWS, (Supplier<IndexSearcher>) ()-> searcher));
	}
}
