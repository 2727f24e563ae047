/*
 * Runs transcript searches against a Solr collection for SearchParams. It adds the requested
 * fields, builds a filter clause through TranscriptResolver and copies that clause's parameters
 * onto the query. It then runs the query through the inherited runQuery and lets
 * TranscriptResolver fill in the resulting nodes. toResults maps each Solr document to an
 * IndexNode with DocumentReader and records the hit total on the params, while buildSortClauses
 * turns the params' sort pair into Solr sort clauses.
 */
package com.lorlator.core.index.field2;

import com.google.common.collect.ImmutableList;
import com.lorlator.appl.AbstractIndexSearch;
import com.lorlator.appl.DocumentReader;
import com.lorlator.appl.SearchModule;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.util.Pair;
import com.lorlator.view.component.table.ColumnSorting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrQuery.SortClause;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

public class TranscriptSearch extends AbstractIndexSearch<IndexNode, SearchParams> implements SearchModule<IndexNode, SearchParams> {

	TranscriptSearch(ContextManager c, String collectionName, Map<IndexType, String> collections) {
		super(c, collectionName, collections);
	}

	@Override
	protected IndexType indexType() {
		return IndexType.TRANSCRIPT;
	}

	@Override
	public Pair<List<IndexNode>, Integer> search(SolrQuery query, SearchParams context) {
		for (SearchField searchField : context.getSearchQuery().getFields()) {
			// Wildcard fields get a trailing star, so a wildcard field named text is requested as
			// text*.
			query.addField(searchField.getFieldName() + (searchField.isWildcard() ? "*" : ""));
		}
		Optional<QueryClause> filter = Optional.empty();
		try {
			filter = TranscriptResolver.buildClause(contextManager, context);
		} catch (ParseException | IOException e) {
			throw new RuntimeException(e);
		}
		// With no clause nothing can match, so the query is skipped and an empty list with 0 hits
		// is returned; totalHits on the params is left unchanged in this case.
		if (!filter.isPresent())
			return Pair.of(Collections.emptyList(), 0);
		for (Map.Entry<String, String> both : filter.get().toParameters(queryField).entrySet()) {
			// set replaces any existing value for the same parameter name on the query.
			query.set(both.getKey(), both.getValue());
		}
		Pair<List<IndexNode>, Integer> pair;
		try {
			pair = runQuery(query, context, null);
		} catch (InvalidTokenOffsetsException | IOException | ParseException e) {
			throw new RuntimeException(e);
		}
		// This runs after the query, so it works on the nodes that have already been read.
		TranscriptResolver.populate(contextManager, pair.getFirst(), context);
		return pair;
	}

	@Override
	protected Pair<List<IndexNode>, Integer> toResults(QueryResponse response, SearchParams context, Query query) {
		SolrDocumentList queryResults = response.getResults();
	    long numFound = queryResults.getNumFound();
	    // The total is recorded before the empty check, so a search with no matches sets totalHits
	    // to 0.
	    context.setTotalHits((int) numFound);
	    if (queryResults.getNumFound() <= 0) return Pair.of(Collections.emptyList(), 0);
		List<IndexNode> nodes = new ArrayList<>();
		Set<SearchField> ref = context.getSearchQuery().getFields();
		for (SolrDocument doc : queryResults) {
			IndexNode node = new DocumentReader(doc).read(new IndexNode(), ref);
			nodes.add(node);
		}
		return Pair.of(nodes, (int) numFound);
	}

	@Override
	protected List<SortClause> buildSortClauses(SearchParams context) {
		ImmutableList.Builder<SortClause> builder = ImmutableList.builder();
		/** Add requested column sort clause */
		if (context.getSorting() != null) {
			// The matcher in the pair picks the clauses and the second element gives the
			// direction; the flag is true when the params carry non-blank query text.
			builder.addAll(context.getSorting().getFirst().toSortClauses(context.getSorting().second, StringUtils.isNotBlank(context.getQueryText())));
		} else {
			/** Otherwise sort by index order */
			builder.addAll(SessionMatcher.INDEX_ORDER.toSortClauses(ColumnSorting.ASC, false));
		}
		return builder.build();
	}

}
