/*
 * Runs the same learning-object search against a Solr index instead of Lucene. searchSolr sets the
 * returned field list from the search type and builds the criterion with
 * LearningObjectSearch.buildQuery. It then converts the criterion into Solr parameters through the
 * query dictionary and executes the query. toResultPair turns the response into items and a total
 * count. Sorting follows the Lucene rules: keyword searches use a fixed sort field descending, and
 * the others use the display learning id ascending.
 */
package com.lorlator.core.index.module.field;

import com.google.common.collect.Lists;
import com.lorlator.appl.AbstractSearch;
import com.lorlator.appl.DocumentWrapper;
import com.lorlator.appl.SearchContract;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.util.Pair;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrQuery.ORDER;
import org.apache.solr.client.solrj.SolrQuery.SortClause;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.common.SolrDocument;

public class ReferenceResourceSearch extends AbstractSearch<ReferenceResourceItem, SearchModule>
        implements SearchContract<ReferenceResourceItem, SearchModule> {
  public ReferenceResourceSearch(final ContextManager contextManager,
          final String responsePath, final Map<IndexType, String> queryDict) {
    super(contextManager, responsePath, queryDict);
  }

  @Override
  protected IndexType getIndexKind() {
    return IndexType.REFERENCE_RESOURCE;
  }

  @Override
  public Pair<List<ReferenceResourceItem>, Integer> searchSolr(final SolrQuery query,
                                                               final SearchModule triplet) {
    for (final var condition : triplet.getSearchType().getConditions()) {
      query.addField(condition.getStoredFieldName());
    }
    // Keeps the field list from being blank when no condition adds a field.
    if (StringUtils.isBlank(query.getFields())) {
      query.addField("");
    }
    try {
      final var request = LearningObjectSearch.buildQuery(contextManager, triplet);
      if (!request.isPresent()) {
        // A disabled search yields null rather than an empty pair, so callers must check for it.
        return null;
      }
      final var criterion = request.get();
      final var kv = criterion.toSolrParams(getQueryDict());
      // set replaces any earlier value under the same parameter name, so criterion parameters
      // override ones already on the query.
      kv.forEach(query::set);
      return toResultPair(execute(query), triplet);

    } catch (IOException | ParseException | InvalidTokenOffsetsException ex) {
      // Checked exceptions from query building and result mapping are rethrown unchecked.
      throw new RuntimeException(ex);
    }
  }

  @Override
  protected List<SortClause> buildSortClauses(final SearchModule search) {
    SortClause sort;
    try {
      if (StringUtils.isNotBlank(search.getKeywords())) {
        sort = new SortClause(sortField, ORDER.desc);
      } else {
        final var defaultSortField = Condition.DISPLAY_LEARNING_ID.getSortFieldName();
        sort = new SortClause(defaultSortField, ORDER.asc);
      }
    } catch (final RuntimeException ex) {
      throw ex;
    }

    return Lists.newArrayList(sort);
  }

  private Pair<List<ReferenceResourceItem>, Integer> toResultPair(final QueryResponse response,
          final SearchModule query)
          throws IOException, ParseException, InvalidTokenOffsetsException {

    final var docs = response.getResults();

    // numFound is the total match count; zero gives an empty list and skips the detail load.
    if (docs.getNumFound() <= 0) {
      return Pair.of(Collections.emptyList(), 0);
    }

    final var values = Lists.<ReferenceResourceItem>newArrayList();
    query.setAnalyzer(this.analyzer);

    for (final SolrDocument document : docs) {
      values.add(ReferenceResourceItem.fromDocument(query.getSearchType(), query.getViewer(),
              query.getDisplayOptions(), new DocumentWrapper(document)));
    }

    ReferenceResourceItem.loadDetails(contextManager, values);

    // numFound is a long, and a value above Integer.MAX_VALUE makes parseInt throw
    // NumberFormatException.
    final var amount = Integer.parseInt(Long.toString(docs.getNumFound()));

    return Pair.of(values, amount);
  }

  private static final String sortField = "".intern();
}
