/*
 * Runs competency searches against the index collection and turns each returned document into a
 * CatalogEntry. search limits the returned fields to those the parameters request and builds a
 * QueryClause from the parameters. It copies that clause's request parameters onto the Solr query,
 * then passes the query with a matching Lucene query to the inherited execute. The sortClauses and
 * collectResults overrides supply ordering and result mapping. collectResults converts the Lucene
 * query into field clauses once, then feeds them with the single shared ItemSearchFilter to
 * CatalogEntry.load for each document.
 */
package com.lorlator.core.index.document;

import com.google.common.collect.Lists;
import com.lorlator.appl.AbstractIndexSearch;
import com.lorlator.appl.FieldClause;
import com.lorlator.appl.IndexItemBinder;
import com.lorlator.appl.ItemSearchFilter;
import com.lorlator.appl.SearchModule;
import com.lorlator.appl.search.params.SearchParams;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.util.Pair;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrQuery.ORDER;
import org.apache.solr.client.solrj.SolrQuery.SortClause;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

public class CompetencySearcher extends AbstractIndexSearch<CatalogEntry, SearchParams> implements SearchModule<CatalogEntry, SearchParams> {

	/**
	 * One filter instance serves every search made through this searcher and every document loaded
	 * during it.
	 */
	private final ItemSearchFilter searchFilter = new ItemSearchFilter();
	CompetencySearcher(final ContextManager contextManager, final String entriesCollection,
			final Map<IndexType,String> fieldFormatToCollection) {
		super(contextManager, entriesCollection, fieldFormatToCollection);
	}

	@Override
	protected IndexType indexType() {
		return IndexType.COMPETENCY;
	}

	/**
	 * Checked IOException, ParseException and InvalidTokenOffsetsException from clause building or
	 * execution are rethrown wrapped in RuntimeException.
	 */
	@Override
	public Pair<List<CatalogEntry>, Integer> search(SolrQuery solrQuery, final SearchParams searchParams) {
		//specify what fields are allowed
		for(ItemIndex item: searchParams.params().getFields())
		{
			solrQuery.addField(item.fieldName() + (item.isMultiValued() ? "" : ""));
		}
		
		if (StringUtils.isBlank(solrQuery.getFields())) {
			solrQuery.addField("");
		}

		try {
			final QueryClause search = QueryClauses.forParams(searchParams).get();
			for (final Map.Entry<String, String> entry : search.toParams(getCollectionName()).entrySet()) {
				// set replaces any earlier value for the same key, so a clause parameter overrides
				// one already on the query.
				solrQuery.set(entry.getKey(), new String[]{entry.getValue()});
			}
			return execute(solrQuery, searchParams, search.toQuery(
					ReportLimits.getDefault(), Collections.emptyMap()));
		} catch (final IOException | ParseException | InvalidTokenOffsetsException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	protected List<SortClause> sortClauses(final SearchParams searchParams) {
		// Non-blank search text sorts by sortField descending; null, empty or whitespace-only text
		// sorts by the title sort field ascending.
		SortClause sort = StringUtils.isNotBlank(searchParams.getSearchText()) ? new SortClause(sortField, ORDER.desc) : new SortClause(ItemIndex.TITLE.sortFieldName(), ORDER.asc);
		return Lists.newArrayList(sort);
	}

	@Override
	protected Pair<List<CatalogEntry>, Integer> collectResults(final QueryResponse solrQueryResponse,
			final SearchParams searchParams, final Query luceneQuery) throws IOException, ParseException, InvalidTokenOffsetsException
	{
		final SolrDocumentList solrDocuments = solrQueryResponse.getResults();
		// No matches returns an empty list with a count of 0, skipping field clause conversion and
		// all filter lookups.
		if (solrDocuments.getNumFound() <= 0) {
			return Pair.of(Collections.<CatalogEntry>emptyList(), 0);
		}

		final List<CatalogEntry> retval = Lists.newArrayList();

		// Only a BooleanQuery yields field clauses; any other query type gives load an empty
		// clause list.
		final List<FieldClause<ItemIndex>> booleanClauses = (luceneQuery instanceof BooleanQuery)
				? this.searchFilter.toFieldClauses((BooleanQuery)luceneQuery, ItemIndex.NAME_TO_INDEXFIELD)
				: Lists.<FieldClause<ItemIndex>>newArrayList();
		
		searchParams.setSearchContext(searchContext);
		for (final SolrDocument solrDocument : solrDocuments) {
			retval.add(CatalogEntry.load(
					booleanClauses,
					searchParams.params(),
					searchParams.isHighlight(),
					searchParams.getHighlighter(),
					searchParams.getUser(),
					this.searchFilter,
					new IndexItemBinder(solrDocument)));
		}
		
		// The count is the total number of matches, not the size of this list; parseInt throws
		// NumberFormatException if it exceeds Integer.MAX_VALUE.
		return Pair.of(retval, Integer.parseInt(Long.toString(solrDocuments.getNumFound())));
	}

	private static final String sortField=new String("".toCharArray()).intern();

}
