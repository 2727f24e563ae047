/*
 * Answers learning object searches from Solr. The base searcher supplies the SolrQuery; this class
 * fills in the query and filter, runs it, and maps each document through DefaultQuery.toResult
 * into the same result shape the Lucene path gives.
 */
package com.lorlator.core.index.module;

import com.lorlator.appl.AbstractSearcher;
import com.lorlator.appl.AbstractSearcher2;
import com.lorlator.appl.LearningObjectResultPopulator;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrQuery.SortClause;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;

/**
 * Searches the learning object core of the Solr host, by the learning ids and display id of the request.
 */
class ReportFlags extends AbstractSearcher<LearningObjectSearchResult, LearningObjectSearchRequest> {

	ReportFlags(final ContextManager context, final String solrHost, final Map<IndexType, String> cores) {
		super(context, solrHost, cores);
	}

	@Override
	protected IndexType getSessionKey() {
		return IndexType.LEARNING_OBJECT;
	}

	@Override
	protected List<SortClause> buildSortClauses(final LearningObjectSearchRequest request) {
		// With no sort clauses, Solr keeps its default order.
		return Collections.emptyList();
	}

	@Override
	public Pair<List<LearningObjectSearchResult>, Integer> searchSolr(final SolrQuery query,
			final LearningObjectSearchRequest request) {
		final Set<String> ids = request.getInclusionSet();
		// Ids are escaped and joined with OR, so {a, b} becomes learningId:(a OR b); with no ids,
		// the query is *:*, which matches every document.
		query.setQuery(ids == null || ids.isEmpty() ? "*:*" : IndexField.LEARNING_ID.fieldName() + ":("
				+ ids.stream().map(AbstractSearcher2::escape).collect(Collectors.joining(" OR ")) + ")");
		if (request.getDisplayId() != null) {
			// The display id is added as a filter query, so it narrows the matches without
			// changing their scores.
			query.addFilterQuery(IndexField.DISPLAY_LID.fieldName() + ":" + AbstractSearcher2.escape(request.getDisplayId()));
		}
		final QueryResponse response = executeQuery(query);
		final List<LearningObjectSearchResult> results = new ArrayList<>();
		for (final SolrDocument document : response.getResults()) {
			// No Solr score is read, so every result is given a score of 0.
			results.add(DefaultQuery.toResult(request, new LearningObjectResultPopulator(document), 0f));
		}
		// numFound counts every match, not just the documents returned.
		return Pair.of(results, (int) response.getResults().getNumFound());
	}
}
