/*
 * Runs transcript searches against a Solr core and turns the hits into TranscriptIndexEntry
 * objects. search adds the requested fields, builds a clause from the parameters via SearchHelper,
 * copies its parameters onto the query, executes it, converts the response and lets SearchHelper
 * post-process the entries. toPairs records the total hit count on the parameters, and buildSorts
 * turns their sorting pair into sort clauses.
 */
package com.lorlator.core.index.transcript;

import com.google.common.collect.ImmutableList;
import com.lorlator.appl.AbstractSearcher;
import com.lorlator.appl.FormatResultPopulator;
import com.lorlator.appl.SearchProvider;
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

import lombok.val;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrQuery.SortClause;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

public class TranscriptSearcher extends AbstractSearcher<TranscriptIndexEntry, SearchParams>
		implements
			SearchProvider<TranscriptIndexEntry, SearchParams> {

	TranscriptSearcher(ContextManager context, String tableKey, Map<IndexType, String> coreKeys) {
		super(context, tableKey, coreKeys);
	}

	@Override
	protected IndexType getIndexType() {
		return IndexType.TRANSCRIPT;
	}

	@Override
	public Pair<List<TranscriptIndexEntry>, Integer> search(SolrQuery query, SearchParams params) {
		// Dynamic fields get a trailing asterisk so every field with that prefix comes back; a
		// dynamic field named attr_ is requested as attr_*.
		for(val field: params.getSearchDef().getFields()) {
			query.addField(field.getName() + (field.isDynamic() ? "*" : ""));
		}
		
		// no query clause means nothing can match
		Optional<QueryClause> clauseOpt;
		try {
			clauseOpt = SearchHelper.buildQueryClause(this.context, params);
		} catch (ParseException | IOException e) {
			throw new RuntimeException(e);
		}
		
		if(!clauseOpt.isPresent()) {
			// No query is sent, so the total hits on params keep their previous value.
			return Pair.of(Collections.emptyList(), 0);
		}
		// Each parameter the clause derives for the inherited keyField is set on the query,
		// replacing any value already under that name.
		for (val twin : clauseOpt.get().toParams(keyField).entrySet()) {
			query.set(twin.getKey(), twin.getValue());
		}
		
		QueryResponse response = executeQuery(query);

		val result = toPairs(response, params);
		
		// Runs after toPairs, so params already carry the total hit count.
		SearchHelper.postProcess(this.context, result.getFirst(), params);
		
		return result;
	}

	private Pair<List<TranscriptIndexEntry>, Integer> toPairs(QueryResponse response, SearchParams params) {
		SolrDocumentList docs = response.getResults();
		final long tot = docs.getNumFound();
		// Stored before the empty check, so a zero-hit search still resets the count to 0; values
		// above Integer.MAX_VALUE wrap under the int cast.
		params.setTotalHits((int)tot);
		if(tot <= 0) {
			return Pair.of(Collections.emptyList(), 0);
		}
		List<TranscriptIndexEntry> entries = new ArrayList<>();
		Set<IndexField> indexFields = params.getSearchDef().getFields();
		for(SolrDocument doc: docs) {
			FormatResultPopulator p = new FormatResultPopulator(doc);
			entries.add(p.populate(new TranscriptIndexEntry(), indexFields));
		}
		
		// The count is the total found, not the page size: 25 matches with 10 documents returned
		// gives ten entries and 25.
		return Pair.of(entries, (int)tot);
	}

	@Override
	protected List<SortClause> buildSorts(SearchParams argument) {
		ImmutableList.Builder<SortClause> builder = ImmutableList.<SortClause>builder();
		
		if(argument.getSorting() != null) {
			// The second argument is true only when a non-blank sort field is named.
			builder.addAll(argument.getSorting().getFirst().toSortClauses(argument.getSorting().second, StringUtils.isNotBlank(argument.getSortField())));
		} else {
			builder.addAll(IndexOrder.INDEX_ORDER.toSortClauses(ColumnSorting.ASC, false));
		}
		return builder.build();
	}

}
