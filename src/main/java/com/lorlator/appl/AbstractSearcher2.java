package com.lorlator.appl;

import com.lorlator.appl.search.AbstractSearch;
import com.lorlator.appl.search.core.FacetReader;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexStore;
import com.lorlator.core.index.IndexType;
import com.lorlator.util.Pair;

import java.io.IOException;

import org.apache.lucene.facet.FacetsCollector;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.facet.taxonomy.FastTaxonomyFacetCounts;
import org.apache.lucene.facet.taxonomy.SearcherTaxonomyManager;
import org.apache.lucene.facet.taxonomy.TaxonomyReader;
import org.apache.lucene.queryparser.classic.QueryParserBase;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MultiCollector;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopFieldCollector;

/**
 * Base of the searchers over a Lucene index: they search with a searcher of the index (and its
 * facet taxonomy), sorted as each decides, a page of hits at a time.
 */
public abstract class AbstractSearcher2 {

	/** Hands out the searchers of the index. */
	protected final SearcherTaxonomyManager searcherManager;

	protected AbstractSearcher2(final IndexStore index) {
		this.searcherManager = index.getSearcherManager();
	}

	/** The text with the characters of the query syntax escaped, so that it is searched as it stands. */
	public static String escape(final String text) {
		// Backslash-escapes the query syntax, e.g. a:b becomes a\:b.
		return QueryParserBase.escape(text);
	}

	/** The order of the hits of a search. */
	protected abstract Sort createSort(AbstractSearch search);

	/** Runs the search: the hits of its page and the total number of hits. */
	@SuppressWarnings("rawtypes")
	public abstract Pair search(AbstractSearch search);

	/**
	 * Runs the query for the page of the search (its start and limit), in the search's order; the
	 * facets of all hits are collected too when a facets collector is given.
	 */
	protected TopDocs runQuery(final Query query, final AbstractSearch search, final IndexSearcher searcher,
			final FacetsCollector facets) throws IOException {
		// Collects every hit up to the end of the page, capped at the index size and never below
		// 1. Start 20 and limit 10 give 30. With maxDoc 25 that is 25, and an empty index gives 1.
		// A start+limit that overflows to a negative number also gives 1.
		final int wanted = Math.max(1, Math.min(search.getStart() + search.getLimit(), Math.max(1, searcher.getIndexReader().maxDoc())));
		// rewrite(searcher) resolves the sort against this searcher. The flags ask for sort field
		// values and hit scores, but not the max score.
		final TopFieldCollector collector = TopFieldCollector.create(createSort(search).rewrite(searcher), wanted, true,
				true, false);
		// MultiCollector passes every hit to both collectors, so the facets count all hits, not
		// just the page.
		searcher.search(query, facets == null ? collector : MultiCollector.wrap(collector, facets));
		// Drops the hits before the page: of 30 collected, start 20 returns the last 10.
		return collector.topDocs(search.getStart());
	}

	/** How the facets of an index of that kind are kept: each under its own dimension. */
	protected static FacetsConfig createFieldContext(final ContextManager context, final IndexType type) {
		return new FacetsConfig();
	}

	/** The counts of the values of a facet among the hits collected. */
	protected static FacetReader buildFacet(final String fieldName, final FacetsCollector facets,
			final TaxonomyReader taxonomy, final FacetsConfig config) throws IOException {
		// Reads the counts from the index field that the facet's dimension config names.
		return new FacetReader(new FastTaxonomyFacetCounts(config.getDimConfig(fieldName).indexFieldName, taxonomy,
				config, facets));
	}
}
