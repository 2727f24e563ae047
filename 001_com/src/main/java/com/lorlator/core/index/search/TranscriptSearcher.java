/*
 * Runs transcript searches against Solr. search adds the requested fields to the query, builds a
 * filter from the request and copies its parameters onto the query. It then executes the query and
 * turns the documents into IndexHit objects, and finally lets FilterFactory post-filter the hits.
 * Sorting comes from the request, or index order ascending when none is set.
 */
package com.lorlator.core.index.search;

import com.google.common.collect.ImmutableList;
import com.lorlator.appl.AbstractSearch;
import com.lorlator.appl.RecordReader;
import com.lorlator.appl.SearchContract;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.index.query.filter.FieldCriterion;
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
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrQuery.SortClause;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

public class TranscriptSearcher extends AbstractSearch<IndexHit, IndexResult> implements
	SearchContract<IndexHit, IndexResult>
{
	TranscriptSearcher(ContextManager contextManager, String collection, Map<IndexType, String> coreSelect)
	{
		super(contextManager, collection, coreSelect);
	}

	@Override
	protected IndexType getIndexType()
	{
		return IndexType.TRANSCRIPT;
	}

	@Override
	public Pair<List<IndexHit>, Integer> search(SolrQuery query, IndexResult result)
	{
		for (Condition field : result.getFieldSelection().getFields())
		{
			// Dynamic fields are requested by name prefix, so a trailing "*" is added to select
			// every field that starts with that name.
			query.addField(field.getFieldName() + (field.isDynamic() ? "*" : ""));
		}
		Optional<FieldCriterion> filter = Optional.empty();
		try
		{
			filter = FilterFactory.buildFilter(contextManager, result);
		}
		catch (ParseException | IOException e)
		{
			// Parse and I/O failures are wrapped unchecked, because the search contract signature
			// declares no checked exceptions.
			throw new RuntimeException(e);
		}
		if (!filter.isPresent())
		{
			// With no filter the query is never sent and the request's total count is left
			// unchanged.
			return Pair.of(Collections.emptyList(), 0);
		}
		for (Map.Entry<String, String> q : filter.get().toQueryParameters(coreSelect).entrySet())
		{
			// set replaces any value already on the query under the same key.
			query.set(q.getKey(), q.getValue());
		}

		QueryResponse response = executeQuery(query);
		Pair<List<IndexHit>, Integer> pair = toPair(response, result);
		// Post-filtering may change the hit list in place, but the count in the pair is still
		// Solr's numFound.
		FilterFactory.filterHits(contextManager, pair.getFirst(), result);
		return pair;
	}

	private Pair<List<IndexHit>, Integer> toPair(QueryResponse response, IndexResult request)
	{
		SolrDocumentList hits = response.getResults();
		long found = hits.getNumFound();
		try
		{
			// numFound is a long and is narrowed to int here and in the returned pair.
			request.setTotalCount((int) found);
			if (found <= 0)
			{
				return Pair.of(Collections.emptyList(), 0);
			}
		}
		catch (RuntimeException e)
		{
			throw passThrough(e);
		}
		List<IndexHit> tt = new ArrayList<>();

		Set<Condition> fields = request.getFieldSelection().getFields();
		for (SolrDocument hit : hits)
		{
			// Each Solr document is read only for the selected fields into a new IndexHit.
			tt.add(new RecordReader<IndexHit, Condition>(hit).populate(new IndexHit(), fields));
		}
		return Pair.of(tt, (int) found);
	}

	@Override
	protected List<SortClause> getSortClauses(IndexResult result)
	{
		ImmutableList.Builder<SortClause> sortClauses = ImmutableList.builder();
		try
		{
			if (result.getSorting() != null)
			{
				// The sorting pair holds the sort field first and the direction second; whether
				// search text is present is also passed, so the clauses can depend on it.
				sortClauses.addAll(result.getSorting()
					.getFirst()
					.toSortClauses(result.getSorting().second,
						StringUtils.isNotBlank(result.getSearchText())));
			}
			else
			{
				// With no sorting requested, results come back in index order, ascending.
				sortClauses.addAll(IndexSortField.INDEX_ORDER.toSortClauses(ColumnSorting.ASC, false));
			}
		}
		catch (RuntimeException e)
		{
			throw passThrough(e);
		}
		return sortClauses.build();
	}

	private static <E extends Exception> E passThrough(E e)
	{
		// Returns the exception unchanged, so throw passThrough(e) rethrows the original
		// RuntimeException with its type and stack trace.
		return e;
	}
}
