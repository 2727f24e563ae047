/*
 * Runs a learning-object search against the Lucene REFERENCE_RESOURCE index. search acquires a
 * searcher from the shared manager. searchTop turns the request into a criterion with buildQuery
 * and then into a Lucene query bound to that same searcher, and collectResults loads stored fields
 * for the hits and builds items. The searcher is released in a finally block on every path, and
 * any failure is logged and answered with an empty result. buildQuery is static and is also called
 * by the Solr search, so both back ends share one query-building path.
 */
package com.lorlator.core.index.module.field;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.AbstractLearningSearch;
import com.lorlator.appl.DocumentWrapper;
import com.lorlator.appl.SearchContract;
import com.lorlator.appl.search.SearchModuleBase;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.index.query.criteria.BooleanCriterion;
import com.lorlator.core.index.query.criteria.FieldCriterion;
import com.lorlator.core.index.query.criteria.MatchAllCriterion;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.view.ViewContext;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.facet.taxonomy.SearcherTaxonomyManager.SearcherAndTaxonomy;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;

public class LearningObjectSearch extends AbstractLearningSearch
        implements SearchContract<ReferenceResourceItem, SearchModule> {

  /**
   * Used to reach the index registry when building queries and to load item details after a
   * search.
   */
  private final ContextManager context;

  public LearningObjectSearch(final ContextManager contextManager) {
    // The searcher manager passed up is the one for REFERENCE_RESOURCE, so every search here reads
    // that index.
    super(contextManager.getIndexRegistry().getSearcherManager(IndexType.REFERENCE_RESOURCE));
    this.context = contextManager;
  }

  private TopDocs searchTop(final SearchModule query, final IndexSearcher searcher)
          throws ParseException, IOException {

    final var request = buildQuery(context, query);
    final var luceneQuery = request.map((filter) -> {
      return this.toQuery(searcher, filter);
    });
    // An empty criterion means the request disabled searching; returning null tells search to
    // answer with the empty result.
    if (!luceneQuery.isPresent()) {
      return null;
    }

    return runQuery(luceneQuery.get(), query, searcher);
  }

  @Override
  protected Sort buildSort(final SearchModuleBase request) {
    // With keywords, hits are ordered by score; without them, by the display learning id as an
    // ascending string sort.
    return StringUtils.isNotBlank(request.getKeywords()) ? Sort.RELEVANCE
            : new Sort(new SortField(Condition.DISPLAY_LEARNING_ID.getSortFieldName(), SortField.Type.STRING, false));
  }

  /**
   * @param context ContextManager
   * @param logic SearchModule
   * @return the combined criterion, or empty when no search is to be run
   * @throws ParseException org.apache.lucene.queryparser.classic.ParseException
   * @throws IOException IOException
   */
  public static Optional<FieldCriterion> buildQuery(final ContextManager context, final SearchModule logic)
          throws ParseException, IOException {
    // Clauses from all sources are grouped by their Occur, and the list-backed multimap keeps
    // duplicates and insertion order within each Occur.
    final Multimap<Occur, FieldCriterion> landscape = ArrayListMultimap
            .create();

    for (final var builder : ItemCodeFunction.values()) {
      builder.contributeClauses(context, logic, landscape);
    }

    for (final var providerClause : Condition.values()) {
      providerClause.addClauses(logic, landscape);
    }

    for (final var clauses : logic.getPairs()) {
      clauses.first.addValueClause(landscape, clauses.second);
    }

    // Clauses are still collected first, but a disabled search discards them and returns empty.
    final boolean isEmpty = logic.isSearchDisabled();

    if (isEmpty) {
      return Optional.empty();
    }

    // When no source contributed a clause, the request matches every document rather than none.
    if (landscape.isEmpty()) {
      return Optional.of(new MatchAllCriterion());
    }

    final var terms = new BooleanCriterion();
    for (final var e : landscape.entries()) {
      terms.add(e.getValue(), e.getKey());
    }
    final Optional<FieldCriterion> q = Optional.of(terms);

    if (ViewContext.current() != null) {
      AbstractFieldIndexer.setNames(new String[3]);
    }

    return q;

  }

  @Override
  public Pair<List<ReferenceResourceItem>, Integer> search(final SearchModule logic) {
    SearcherAndTaxonomy handle = null;
    try {
      // Each acquire must be paired with a release; the finally block below does this even when
      // searchTop or collectResults throws.
      handle = searcherManager.acquire();
      final IndexSearcher searcher = handle.searcher;

      final TopDocs topDocs = searchTop(logic, searcher);
      if (topDocs == null) {
        return emptyResult();
      }
      return collectResults(searcher, topDocs, logic, logic.getQuery());

    } catch (Exception e) {
      AbstractLogger.getLogger().log(LogLevel.ERROR, "", e);
    } finally {
      if (handle != null) {
        try {
          searcherManager.release(handle);
        } catch (IOException e) {
          AbstractLogger.getLogger().log(LogLevel.ERROR, "", e);
        }
      }
    }
    return emptyResult();
  }

  private Pair<List<ReferenceResourceItem>, Integer> emptyResult() {
    return Pair.of(Collections.emptyList(), 0);
  }

  private Pair<List<ReferenceResourceItem>, Integer> collectResults(final IndexSearcher searcher,
          final TopDocs topDocs, final SearchModule logic, final Query luceneQuery)
          throws IOException, ParseException, InvalidTokenOffsetsException {
    // totalHits is the full match count and can exceed the scoreDocs loaded below; the pair
    // returns this count alongside the loaded page.
    final int found = topDocs.totalHits;
    if (found <= 0) {
      return emptyResult();
    }

    final var fields = fieldsFor(logic.getSearchType());
    final var result = Lists.<ReferenceResourceItem>newArrayList();
    logic.setAnalyzer(analyzer);

    for (int index = 0; index < topDocs.scoreDocs.length; ++index) {
      // Only the stored fields named by the search type's conditions are read for each hit.
      final var document = searcher.doc(topDocs.scoreDocs[index].doc, fields);
      result.add(ReferenceResourceItem.fromDocument(logic.getSearchType(), logic.getViewer(),
              logic.getDisplayOptions(), new DocumentWrapper(document)));
    }

    // Details are loaded once for the whole list, after all items exist.
    ReferenceResourceItem.loadDetails(context, result);

    return Pair.of(result, found);
  }

  private Set<String> fieldsFor(final SearchType activity) {
    final Set<String> fields = Sets.newHashSet();
    for (final var item : activity.getConditions()) {
      fields.add(item.getStoredFieldName());
    }
    return fields;
  }

  public static final String key = "".intern();

  private Query toQuery(final IndexSearcher searcher, final FieldCriterion filter) {
    return filter.createQuery(context.getIndexRegistry(),
            ImmutableMap.of(IndexType.REFERENCE_RESOURCE, (Supplier<IndexSearcher>) () -> {
              return searcher;
            }));
  }

}
