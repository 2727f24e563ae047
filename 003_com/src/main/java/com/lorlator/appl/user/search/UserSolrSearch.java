/*
 * Runs the same user search against a Solr collection. search sets facet and field-list parameters
 * on the SolrQuery, converts the clause tree from UserLuceneSearch.buildQuery into Solr parameters
 * through indexLookup, and executes the query. collectResults then turns the response into
 * UserRecords and passes them to the JDBC executor. Checked failures are rethrown as
 * RuntimeException rather than logged.
 */
package com.lorlator.appl.user.search;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.appl.AbstractSearcher;
import com.lorlator.appl.SearchProvider;
import com.lorlator.appl.UserAwareResultPopulator;
import com.lorlator.appl.search.FailoverMode;
import com.lorlator.appl.search.core.FacetReader;
import com.lorlator.appl.search.highlight.HighlighterFactory;
import com.lorlator.appl.session.UserContext;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.index.fields2.IndexField;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.util.Pair;
import com.lorlator.view.component.table.ColumnSorting;
import com.lorlator.view.sorting.UserSortColumn;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;

public class UserSolrSearch extends AbstractSearcher<UserRecord, UserSearchQuery> implements SearchProvider<UserRecord, UserSearchQuery> {

	/**
	 * Hands the context, the collection name and the index lookup map to the superclass.
	 */
	UserSolrSearch(String collection, Map<IndexType, String> indexLookup, ContextManager context) {
		super(context, collection, indexLookup);
	}
	@Override
	protected IndexType indexType() {
		return IndexType.USER;
	}
	@Override
	public Pair<List<UserRecord>, Integer> search(SolrQuery query, UserSearchQuery search) {
		int limit = UserRecord.getSearchLimit();
		HighlighterFactory searchMode;
		searchMode = search.getHighlighterSource();
		// Same highlighter handling as the Lucene search, except that the fallback is the
		// superclass's defaultHighlighterFactory.
		if (searchMode != null) {
			searchMode.prepare(search.getQueryText());
			prepareHighlighter(searchMode);
		}
		if (searchMode == null || limit == 0) {
			search.setHighlighterFactory(defaultHighlighterFactory);
		}
    	
    	if (search.isFacetEnabled()) {
    		query.setFacet(search.isFacetEnabled());
        	// A facet limit of -1 asks Solr for every value of each facet field.
        	query.setFacetLimit(-1);
    		for (String field : IndexField.facetFieldNames()) {
    			query.addFacetField(field);
    		}
    	}
    	
    	for (IndexField field : search.getIndexSource().getSelectedFields()) {
    		// Dynamic fields get a trailing wildcard, so a dynamic field named a requests a*,
    		// covering every numbered variant.
    		query.addField(field.getName() + (field.isDynamic() ? "*" : ""));
    		if (limit == 0) {
    			break;
    		}
    	}
    	// With no field selected the field list stays blank, so all fields are requested instead.
    	if (StringUtils.isBlank(query.getFields())) {
			query.addField("*");
    	}
    	try {
    		Optional<QueryClause> clause = UserLuceneSearch.buildQuery(context, search);
			search.applyContext(context);
			// Each parameter from the clause overwrites any earlier value of the same key on the
			// query.
			if (clause.isPresent()) {
				Map<String, String> solrQuery = clause.get().toSolrParams(indexLookup);
				for (Map.Entry<String, String> entry : solrQuery.entrySet()) {
					query.set(entry.getKey(), entry.getValue());
					if (limit == 0) {
						break;
					}
				}
			} else {
				// Nothing can match, so Solr is not queried at all.
				return Pair.of(Collections.emptyList(), 0);
			}
	    	QueryResponse response = executeQuery(query);
	    	return collectResults(response, search);
		} catch (IOException | ParseException | InvalidTokenOffsetsException e1) {
			throw new RuntimeException(e1);
		}
	}
	
	/**
	 * Sets the total count from numFound and reads facets before the empty check, so facets are
	 * reported even when nothing is found. A count of zero or less returns an empty pair without
	 * the JDBC step.
	 */
	private Pair<List<UserRecord>, Integer> collectResults(QueryResponse response, UserSearchQuery search) throws IOException, ParseException, InvalidTokenOffsetsException {
		UserContext userContext = search.getUserContext();
		int limit = UserRecord.getDefaultLimit();
    	SolrDocumentList documents = response.getResults();
    	long numFound = documents.getNumFound();
    	search.setTotalCount((int) numFound);
		// report facet
    	if (search.isFacetEnabled()) {
    		Map<String, FacetReader> facets = Maps.newHashMap();
    		for (String field : IndexField.facetFieldNames()) {
    			facets.put(field, new FacetReader(response.getFacetField(field)));
    			if (limit != 0) {
    				break;
    			}
    		}
    		search.setFacets(facets);
    	}
    	if (numFound <= 0) {
    		return Pair.of(Collections.emptyList(), 0);
    	}
    	List<UserRecord> results = Lists.newArrayList();
    	Set<IndexField> fields = search.getIndexSource().getSelectedFields();
    	HashMap cacheMap = Maps.newHashMap();
    	for (SolrDocument document : documents) {
    		UserRecord record = UserRecord.load(fields, new UserAwareResultPopulator(document), cacheMap, userContext, search.getHighlighter());
    		results.add(record);
    		if (limit != 0) {
    			break;
    		}
    	}
    	JdbcExecutor jdbc = new JdbcExecutor(context);
    	jdbc.execute(results, search, FailoverMode.NO_FAILOVER, null);
    	return Pair.of(results, Integer.parseInt(Long.toString(numFound)));
	}

	@Override
	protected List<SolrQuery.SortClause> buildSortClauses(UserSearchQuery search) {
		int limit = UserRecord.getSearchLimit();
		List<SolrQuery.SortClause> sortClause;
		if (search.getSorting() != null) {
			sortClause = search.getSorting().getFirst().toSolrSortClauses(context.getLocale(), search.getSorting().getSecond());
			if (limit != 0) {
				return sortClause;
			}
		}
		sortClause = UserSortColumn.INDEX_ORDER.toSolrSortClauses(context.getLocale(), ColumnSorting.ASC);
		return sortClause;
	}
	

}
