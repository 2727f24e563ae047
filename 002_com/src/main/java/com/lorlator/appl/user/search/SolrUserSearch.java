package com.lorlator.appl.user.search;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lorlator.appl.UserAwareResultPopulator;
import com.lorlator.appl.SearchModule;
import com.lorlator.appl.SolrSearchBase;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.search.FailoverMode;
import com.lorlator.appl.search.facet.FacetFieldResult;
import com.lorlator.appl.search.highlight.HighlighterFactory;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexCategory;
import com.lorlator.core.index.ordinal.clause.IndexedField;
import com.lorlator.core.index.user.FieldType;
import com.lorlator.util.Pair;
import com.lorlator.view.component.table.ColumnSorting;
import com.lorlator.view.selfreg.OrderColumn;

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

/**
 * Implementation of the user search using Solr
 * 
 */
public class SolrUserSearch extends SolrSearchBase<UserHit, UserSearchQuery>
    implements SearchModule<UserHit, UserSearchQuery> {


  /**
   * Constructor
   * 
   * @param serverBaseURL
   *          - Solr server base location
   * @param indexName
   *          - the index names per category
   * @param context
   *          - the contextManager
   */
  SolrUserSearch(String serverBaseURL, Map<IndexCategory, String> indexName,
      ContextManager context) {
    super(context, serverBaseURL, indexName);

  }

  @Override
  protected IndexCategory getIndexType() {
    return IndexCategory.USER;
  }

  @Override
  public Pair<List<UserHit>, Integer> search(SolrQuery solrQuery,
      UserSearchQuery query) {

    final HighlighterFactory queryMode = query.getHighlighterSource();
    try {
      if (queryMode != null) {
        queryMode.setKeywords(query.getKeywords());
        setHighlighterFactory(queryMode);
      } else {
        query.setHighlighterFactory(defaultFactory);
      }

      // setup facets if necessary
      if (query.isFaceted()) {
        solrQuery.setFacet(query.isFaceted());
        solrQuery.setFacetLimit(-1);
        solrQuery.addFacetField(FieldType.facetFieldNames());
      }

      for (FieldType ft : query.getIndexSource().getFieldTypes())
        solrQuery.addField(ft.getFieldName() + (ft.isDynamic() ? "*" : ""));

      if (StringUtils.isBlank(solrQuery.getFields()))
        // we are just gonna get all the fields
        solrQuery.addField("*");

      Optional<IndexedField> queryClause =
          LuceneUserSearch.buildQuery(context, query);

      // do the highlighting
      query.highlight(context);

      if (!queryClause.isPresent()) {
        return Pair.of(Collections.emptyList(), 0);
      }

      // set up the Solr query string
      queryClause.get().toSolrParams(searcherManager).entrySet()
          .forEach(bool -> solrQuery.set(bool.getKey(),
              new String[] { bool.getValue() }));

      // now, run the query on Solr
      QueryResponse response = executeQuery(solrQuery);

      return collectResults(response, query);
    } catch (IOException | ParseException | InvalidTokenOffsetsException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Given a Solr response to a query, convert the results into a collection of
   * UserHits
   * 
   * @param response
   *          - the search response
   * @param query
   *          - the user query that produced the response
   * @return user hits inside a pair, the pair is used to store the total count
   *         of results. Notice that the total count might be larger than the
   *         returned
   *         number of results depending on the paging.
   * @throws IOException
   * @throws ParseException
   * @throws InvalidTokenOffsetsException
   */
  private Pair<List<UserHit>, Integer> collectResults(
      QueryResponse response, UserSearchQuery query)
      throws IOException, ParseException, InvalidTokenOffsetsException {
    final ContextManager ac = query.getContext();

    final SolrDocumentList results = response.getResults();
    final long totalHits = results.getNumFound();
    query.setTotalHits((int) totalHits);

    if (query.isFaceted()) {
      Map<String, FacetFieldResult> ffMap =
          Maps.newHashMap();
      for (String ffn : FieldType.facetFieldNames())
        ffMap.put(ffn, new FacetFieldResult(
            response.getFacetField(ffn)));

      query.setFacets(ffMap);
    }

    // If there are no results to display, short-circuit here.
    if (totalHits <= 0) {
      return Pair.of(Collections.emptyList(), 0);
    }

    final List<UserHit> hits = Lists.newArrayList();
    Set<FieldType> ftSet =
        query.getIndexSource().getFieldTypes();
    HashMap<String, ?> attributeCache = Maps.newHashMap();

    for (SolrDocument doc : results) {
      final UserHit hit = UserHit.create(ftSet,
          new UserAwareResultPopulator(doc), attributeCache, ac, query.getHighlighter());
      hits.add(hit);
    }

    // now, instantiate all the necessary tasks
    new TaskSource(context).loadTasks(hits, query,
        FailoverMode.NO_FAILOVER, null);


    return Pair.of(hits, Integer.parseInt(Long.toString(totalHits)));
  }

  @Override
  protected List<SolrQuery.SortClause> buildSortClauses(
      UserSearchQuery query) {

    if (query.getSortOrder() != null) {
      return query.getSortOrder().getFirst()
          .toSortClauses(context.getSearchSettings(), query.getSortOrder().getSecond());
    } else {
      return OrderColumn.INDEX_ORDER.toSortClauses(
          context.getSearchSettings(), ColumnSorting.ASC);
    }
  }

}
