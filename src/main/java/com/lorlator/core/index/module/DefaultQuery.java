/*
 * Answers a learning object search from the open Lucene index when there is one, and otherwise
 * from the learning module table on a borrowed connection. toResult turns one hit's populator into
 * a result; both LuceneSearch here and the Solr searcher ReportFlags use it. The count returned
 * with each page is the number of matches in all, not the size of the page.
 */
package com.lorlator.core.index.module;

import com.google.common.collect.ImmutableSet;
import com.lorlator.appl.AbstractSearcher2;
import com.lorlator.appl.LearningObjectResultPopulator;
import com.lorlator.appl.ModuleResultFilter;
import com.lorlator.appl.SearchProvider;
import com.lorlator.appl.search.AbstractSearch;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexStore;
import com.lorlator.core.index.IndexType;
import com.lorlator.util.Pair;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.lucene.facet.taxonomy.SearcherTaxonomyManager.SearcherAndTaxonomy;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;

/**
 * Searches the application's Lucene index of learning objects, by the learning ids and display id of
 * the request; while no learning object index is open, the learning module rows are read instead.
 */
class DefaultQuery implements SearchProvider<LearningObjectSearchResult, LearningObjectSearchRequest> {

	private final ContextManager context;

	DefaultQuery(final ContextManager context) {
		this.context = context;
	}

	@Override
	public Pair<List<LearningObjectSearchResult>, Integer> search(final LearningObjectSearchRequest request) {
		final IndexStore index = context.getIndexManager().getIndex(IndexType.LEARNING_OBJECT);
		if (index != null) {
			// A null store means no learning object index is open, so the database path below is
			// taken.
			return new LuceneSearch(index).find(request);
		}
		final Connection connection = context.getConnection();
		try {
			return new ConnectionQuery(context, connection).search(request);
		} finally {
			// The release runs in finally, so the borrowed connection is given back even when
			// ConnectionQuery throws.
			context.releaseConnection(connection);
		}
	}

	/** The result a document of the index gives: its default language bundle, its fields read as the usage wants. */
	static LearningObjectSearchResult toResult(final LearningObjectSearchRequest request,
			final LearningObjectResultPopulator populator, final float score) {
		// A request without a usage is read as a module search.
		final SearchType usage = request.getUsage() == null ? SearchType.MODULE_SEARCH : request.getUsage();
		return LearningObjectSearchResult.constructSearchResult(score, Collections.emptyList(), usage, false, null,
				request.getLoginUser(), ImmutableSet.of(), new ModuleResultFilter(), populator, false, true);
	}

	/**
	 * Extends AbstractSearcher2 to use its searcherManager and runQuery.
	 */
	private static final class LuceneSearch extends AbstractSearcher2 {

		LuceneSearch(final IndexStore index) {
			super(index);
		}

		@Override
		protected Sort createSort(final AbstractSearch search) {
			// Hits come back in score order.
			return Sort.RELEVANCE;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public Pair search(final AbstractSearch search) {
			// Any search that is not a LearningObjectSearchRequest fails with a ClassCastException
			// here.
			return find((LearningObjectSearchRequest) search);
		}

		Pair<List<LearningObjectSearchResult>, Integer> find(final LearningObjectSearchRequest request) {
			final List<LearningObjectSearchResult> results = new ArrayList<>();
			try {
				// Each acquire is paired with the release in finally; skipping it would keep the
				// searcher from ever being handed back to the manager.
				final SearcherAndTaxonomy acquired = searcherManager.acquire();
				try {
					final IndexSearcher searcher = acquired.searcher;
					final TopDocs docs = runQuery(buildQuery(request), request, searcher, null);
					for (final ScoreDoc hit : docs.scoreDocs) {
						results.add(toResult(request, new LearningObjectResultPopulator(searcher.doc(hit.doc)), hit.score));
					}
					// totalHits is the match count the search reports, which can be larger than
					// the number of hits read into results.
					return Pair.of(results, docs.totalHits);
				} finally {
					searcherManager.release(acquired);
				}
			} catch (final IOException e) {
				throw new IllegalStateException(e);
			}
		}

		private static Query buildQuery(final LearningObjectSearchRequest request) {
			final Set<String> ids = request.getInclusionSet();
			final BooleanQuery.Builder query = new BooleanQuery.Builder();
			// An empty BooleanQuery matches nothing, so this non-scoring clause makes a request
			// with no ids or display id match every document.
			query.add(new MatchAllDocsQuery(), Occur.FILTER);
			if (ids != null && !ids.isEmpty()) {
				final BooleanQuery.Builder anyId = new BooleanQuery.Builder();
				for (final String id : ids) {
					anyId.add(new TermQuery(new Term(IndexField.LEARNING_ID.fieldName(), id)), Occur.SHOULD);
				}
				// The ids are SHOULD clauses inside one MUST clause, so any one id matches: ids
				// {a, b} give learningId:a OR learningId:b.
				query.add(anyId.build(), Occur.MUST);
			}
			if (request.getDisplayId() != null) {
				// The display id is an exact term and is combined with the ids by AND.
				query.add(new TermQuery(new Term(IndexField.DISPLAY_LID.fieldName(), request.getDisplayId())), Occur.MUST);
			}
			return query.build();
		}
	}
}
