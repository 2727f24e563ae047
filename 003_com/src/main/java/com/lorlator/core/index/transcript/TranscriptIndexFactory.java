/*
 * Supplies searchers for the TRANSCRIPT index type through three createSearcher overloads. An
 * index root path with facet paths yields a TranscriptSearcher, a context alone yields a
 * SearchHelper, and a database connection is refused.
 */
package com.lorlator.core.index.transcript;

import com.lorlator.appl.AbstractIndexFactory;
import com.lorlator.appl.SearchProvider;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexException;
import com.lorlator.core.index.IndexType;

import java.sql.Connection;
import java.util.Map;

public class TranscriptIndexFactory extends AbstractIndexFactory<TranscriptIndexEntry, SearchParams> {

	public TranscriptIndexFactory(ContextManager applicationContext) {
		// The index type given here ties this factory to transcript indexes in the base class.
		super(applicationContext, IndexType.TRANSCRIPT);
	}

	@Override
	protected SearchProvider<TranscriptIndexEntry, SearchParams> createSearcher(ContextManager applicationContext,
			String indexRootPath, Map<IndexType, String> facetRootPaths) {

		return new TranscriptSearcher(applicationContext, indexRootPath, facetRootPaths);
	}

	@Override
	protected SearchProvider<TranscriptIndexEntry, SearchParams> createSearcher(ContextManager applicationContext) {

		return new SearchHelper(applicationContext);
	}

	@Override
	protected SearchProvider<TranscriptIndexEntry, SearchParams> createSearcher(final ContextManager context,
			final Connection connection) {
		// Connection-based searching is not available for transcripts. Every call fails with the
		// inherited error message.
		throw new IndexException(this.errorMessage);
	}

}
