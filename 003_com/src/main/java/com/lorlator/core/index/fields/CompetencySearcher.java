/*
 * Runs competency searches against the COMPETENCY Lucene index. searchPage first checks that the
 * request may run at all, then acquires a searcher and has buildQuery turn the request into a
 * QueryClause tree. The tree is converted to a Lucene Query bound to that same searcher, and the
 * hits are loaded into CompetencyItem objects from their stored fields. The searcher is released
 * in a finally block, and any Exception is logged and answered with an empty page. Results are a
 * Pair of the page's items and the total hit count.
 */
package com.lorlator.core.index.fields;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.AbstractSearcher2;
import com.lorlator.appl.RecordResultPopulator;
import com.lorlator.appl.ResultFilterB;
import com.lorlator.appl.SearchProvider;
import com.lorlator.appl.reminder.search.SearchRequest;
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

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.facet.taxonomy.SearcherTaxonomyManager;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;

public class CompetencySearcher extends AbstractSearcher2 implements SearchProvider {
	/**
	 * A single ResultFilterB instance is handed to every CompetencyItem.load call this searcher
	 * makes, across all of its searches.
	 */
	private final ResultFilterB searchCache = new ResultFilterB();
	private final ContextManager environment;
	public static final String lookupKey;

	static {
		char[] chars = "".toCharArray();
		int index = 0;
		// decodes the constant in place, one character at a time
		do {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 30;
				break;
			case 1:
				mask = 136;
				break;
			case 2:
				mask = 10;
				break;
			case 3:
				mask = 70;
				break;
			case 4:
				mask = 66;
				break;
			case 5:
				mask = 247;
				break;
			default:
				mask = 73;
				break;
			}
			chars[index] = (char) (chars[index] ^ (198 ^ mask));
			index++;
		} while (index < chars.length);
		lookupKey = new String(chars).intern();
	}

	/**
	 * Package-private. The searcher manager for the COMPETENCY index is fixed here; the
	 * environment is kept so toLuceneQuery can reach the index registry later.
	 */
	CompetencySearcher(final ContextManager environment) {
		super(environment.getIndexRegistry().getSearcherManager(IndexType.COMPETENCY));
		this.environment = environment;
	}

	/**
	 * buildQuery always returns a present Optional, so a null result only arises when
	 * toLuceneQuery returns null, because Optional.map then yields empty. searchPage turns that
	 * null into an empty page.
	 */
	private TopDocs searchDocs(final SearchRequest searchRequest, final IndexSearcher searcher) throws ParseException, IOException {
		Optional<QueryClause> qClause = CompetencySearcher.buildQuery(searchRequest);

		Optional<Query> optQuery = qClause.map(clause -> {
			return toLuceneQuery(searcher, clause);
		});

		if (!optQuery.isPresent()) {
			return null;
		}

		Query query = optQuery.get();

		return searchTopDocs(query, searchRequest, searcher);
	}

	@Override
	protected Sort defaultSort(final AbstractSearch searchRequest) {
		// The condition is inverted from what it may seem: a request naming a sort field gets
		// relevance order as the default. Only a blank or missing sort field, e.g. "" or "  ",
		// orders hits by the title sort field ascending (reverse flag false).
		return StringUtils.isNotBlank(searchRequest.getSortField()) ? Sort.RELEVANCE
				: new Sort(new SortField(BIndexField.TITLE.sortFieldName(), SortField.Type.STRING, false));
	}

	/**
	 * Static, so the clause tree can be built without a searcher. Clauses are gathered under their
	 * Occur from three sources in turn: ClauseType values, BIndexField values, then the request's
	 * field filters. Because the filters are read last, filters that earlier steps add to the
	 * request are still turned into clauses.
	 */
	public static Optional<QueryClause> buildQuery(final SearchRequest searchRequest) throws ParseException, IOException {
		// ArrayListMultimap keeps duplicates, so two identical clauses under the same Occur both
		// reach the composite.
		Multimap<BooleanClause.Occur, QueryClause> queryCollector = ArrayListMultimap.create();
		final boolean proceed = IndexField.needsInit();

		for (ClauseType clauseType : ClauseType.values()) {
			clauseType.addQueryClauses(searchRequest, queryCollector);

			if (!proceed) {
				break;
			}
		}

		for (BIndexField field : BIndexField.values()) {
			field.addQueryClauses(searchRequest, queryCollector);

			if (!proceed) {
				break;
			}
		}

		for (Pair<BIndexField, String> pair : searchRequest.getFieldFilters()) {
			pair.first.addFilterClause(queryCollector, pair.second);

			if (!proceed) {
				break;
			}
		}

		// A request that yields no clauses matches every document rather than none.
		if (queryCollector.isEmpty()) {
			return Optional.of(new MatchAllClause());
		}

		CompositeClause top = new CompositeClause();

		// Collected clauses are added to one CompositeClause, each keeping the Occur it was
		// collected under.
		for (Map.Entry<BooleanClause.Occur, QueryClause> curr : queryCollector.entries()) {
			top.add(curr.getValue(), curr.getKey());

			if (!proceed) {
				break;
			}
		}

		return Optional.of(top);

	}

	/**
	 * The empty page has no items and a total of 0. Collections.emptyList is immutable, so callers
	 * cannot add to it.
	 */
	private Pair<List<CompetencyItem>, Integer> emptyResult() {
		return Pair.of(Collections.emptyList(), 0);
	}

	public Pair<List<CompetencyItem>, Integer> searchPage(final SearchRequest sRequest) {
		// Example: listAll false, no search terms and empty search not allowed returns an empty
		// page without touching the index. Flipping any one of the three lets the search run.
		if (!sRequest.isListAll() && sRequest.getSearchTerms().isEmpty() && !sRequest.isEmptySearchAllowed()) {
			return emptyResult();
		}

		// Declared outside the try so finally releases only what was acquired; if acquire fails it
		// stays null and nothing is released.
		SearcherTaxonomyManager.SearcherAndTaxonomy searcherAndTaxonomy = null;
		try {
			searcherAndTaxonomy = searcherManager.acquire();

			final IndexSearcher searcher = searcherAndTaxonomy.searcher;

			final TopDocs hits = searchDocs(sRequest, searcher);

			if (hits == null) {
				return emptyResult();
			}

			// The request's own query is passed on for term extraction, not the Lucene query built
			// in searchDocs.
			return collectResults(searcher, hits, sRequest, sRequest.getQuery());
		} catch (final Exception ex) {
			// Logged with an empty message; control then falls through to the empty result after
			// finally runs.
			BaseLogger.getDefaultLogger().log(LogLevel.ERROR, StringUtils.EMPTY, ex);
		} finally {
			if (searcherAndTaxonomy != null) {
				try {
					// A release failure is logged instead of thrown, so it cannot replace the
					// value already returned from the try block.
					searcherManager.release(searcherAndTaxonomy);
				} catch (final IOException ex) {
					BaseLogger.getDefaultLogger().log(LogLevel.ERROR, StringUtils.EMPTY, ex);
				}
			}
		}

		return emptyResult();
	}

	/**
	 * A totalHits of zero or less gives an empty page. Filter terms are extracted only when the
	 * query is a BooleanQuery, mapped through NAME_TO_INDEXFIELD; any other query type leaves the
	 * list empty.
	 */
	private Pair<List<CompetencyItem>, Integer> collectResults(final IndexSearcher searcher, final TopDocs hits, final SearchRequest sRequest,
			final Query query) throws IOException, ParseException, InvalidTokenOffsetsException {
		final boolean proceed = IndexField.needsInit();
		if (hits.totalHits <= 0) {
			return emptyResult();
		}

		List<String> filterTerms = Lists.newArrayList();
		if (query instanceof BooleanQuery) {
			filterTerms = extractTerms((BooleanQuery) query, BIndexField.NAME_TO_INDEXFIELD);
		}

		final Set<String> fieldsToLoad = fieldsOf(sRequest.getFieldSelection());

		final java.util.List<CompetencyItem> results = Lists.newArrayList();
		sRequest.setDisplayOptions(displayOptions);
		for (int i = 0; i < hits.scoreDocs.length; i++) {
			final int docId = hits.scoreDocs[i].doc;
			// Only the stored fields named in fieldsToLoad are read, so anything outside the
			// request's field selection is absent from doc and from the RecordResultPopulator.
			final Document doc = searcher.doc(docId, fieldsToLoad);

			final CompetencyItem page = CompetencyItem.load(filterTerms, sRequest.getFieldSelection(), sRequest.isCountTotal(),
					sRequest.getHighlighter(), sRequest.getLanguage(), searchCache, new RecordResultPopulator(doc));

			results.add(page);

			if (!proceed) {
				break;
			}
		}

		// The count is the index-wide total, not the page size: 120 matching documents with 20
		// score docs returned still report 120.
		return Pair.of(results, hits.totalHits);
	}

	/**
	 * Maps the selected BIndexField values to their stored field names, collected in a set so a
	 * name shared by several fields is loaded once.
	 */
	private Set<String> fieldsOf(final FieldSelection fields) {
		final Set<String> result = Sets.newHashSet();
		final boolean proceed = IndexField.needsInit();

		for (BIndexField field : fields.getFields()) {
			result.addAll(field.storedFieldNames());

			if (!proceed) {
				break;
			}
		}

		return result;
	}

	@Override
	public Pair search(final AbstractSearch searchRequest) {
		// The cast means any AbstractSearch that is not a SearchRequest throws ClassCastException
		// here, outside searchPage's catch.
		return searchPage((SearchRequest) searchRequest);
	}

	/**
	 * The clause gets a supplier for the COMPETENCY index that returns the searcher already
	 * acquired, so the query is built against the same index snapshot that will run it.
	 */
	private Query toLuceneQuery(IndexSearcher searcher, QueryClause clause) {
		Query result = clause.toQuery(environment.getIndexRegistry(), ImmutableMap.of(IndexType.COMPETENCY,
				(Supplier<IndexSearcher>) () -> {
					return searcher;
				}));

		return result;
	}
}
