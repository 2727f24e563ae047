/*
 * Runs user searches against the in-process Lucene index and its taxonomy, turning a
 * UserSearchQuery into a list of UserHit objects plus a total hit count. The static buildQuery
 * turns the query's field groups, field types and required or excluded attributes into one clause,
 * which the Solr user search also uses. search acquires a searcher and taxonomy pair, runs the
 * clause through runSearch, optionally builds facets, and turns each scored document into a hit
 * via collectHits. The highlighter factory field is shared across calls: a query that brings its
 * own factory replaces it for later queries that bring none.
 */
package com.lorlator.appl.user.search;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.CachedAttributeReader;
import com.lorlator.appl.QueryEscaper;
import com.lorlator.appl.SearchModule;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.search.FailoverMode;
import com.lorlator.appl.search.SearchRequest;
import com.lorlator.appl.search.facet.FacetFieldResult;
import com.lorlator.appl.search.highlight.HighlighterFactory;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexCategory;
import com.lorlator.core.index.ordinal.clause.ClauseBuilder;
import com.lorlator.core.index.ordinal.clause.IndexedField;
import com.lorlator.core.index.ordinal.clause.MatchAllClause;
import com.lorlator.core.index.user.FieldGroup;
import com.lorlator.core.index.user.FieldType;
import com.lorlator.core.index.user.IndexType;
import com.lorlator.util.Pair;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LoggerFactory;
import com.lorlator.view.component.table.ColumnSorting;
import com.lorlator.view.selfreg.OrderColumn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import org.apache.lucene.document.Document;
import org.apache.lucene.facet.FacetsCollector;
import org.apache.lucene.facet.taxonomy.SearcherTaxonomyManager;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.highlight.Highlighter;

/**
 * Implementation of the user search
 * using Lucene with in-process Taxonomy
 * 
 */
public class LuceneUserSearch extends QueryEscaper
    implements SearchModule<UserHit, UserSearchQuery> {

  /** Message used when logging search failures */
  private static final String logTag = "".intern();

  /**
   * Supplies search settings, field configuration, user attribute metadata and the index manager
   * to every stage of a search.
   */
  private final ContextManager searchContext;

  /**
   * Default highlighter factory, given to any query that has no highlighter source of its own.
   */
  private HighlighterFactory queryMode;

  /**
   * Initialize the searcher
   * 
   * @param context
   *          - the context manager
   */
  LuceneUserSearch(ContextManager context) {
    // The USER category searcher manager goes to the superclass; search later acquires and
    // releases searchers from it.
    super(context.getIndexManager().getSearcherManager(
        IndexCategory.USER));
    this.searchContext = context;
    this.queryMode = HighlighterFactory.DEFAULT;
  }

  /**
   * Updates the query highlighter mode
   * 
   * @param factory
   *          - the new factory
   */
  public void setQueryMode(HighlighterFactory factory) {
    queryMode = factory;
  }

  @Override
  public Pair<List<UserHit>, Integer> search(
      UserSearchQuery userQuery) {
    List<UserHit> hits = new ArrayList<UserHit>();
    SearcherTaxonomyManager.SearcherAndTaxonomy sat = null;

    try {

      // This local shadows the field of the same name; a non-null factory is also stored in the
      // field by setQueryMode, so it becomes the default for later queries.
      final HighlighterFactory queryMode =
          userQuery.getHighlighterSource();
      if (queryMode != null) {
        queryMode.setKeywords(userQuery.getKeywords());
        setQueryMode(queryMode);
      } else {
        userQuery.setHighlighterFactory(this.queryMode);
      }

      // The cast exposes the taxonomy reader, which facet building needs along with the searcher.
      sat = (SearcherTaxonomyManager.SearcherAndTaxonomy) searcherManager.acquire();
      FacetsCollector collector = null;
      // The collector is created only for faceted queries; otherwise it stays null and is passed
      // on as such.
      if (userQuery.isFaceted())
        collector = new FacetsCollector();
      TopDocs topDocs = runSearch(userQuery, sat.searcher, collector);

      // A null result means buildQuery found the query can match nothing; the finally block still
      // releases the searcher.
      if (topDocs == null) {
        return Pair.of(Collections.emptyList(), 0);
      }

      userQuery.setTotalHits(topDocs.totalHits);
      if (userQuery.isFaceted()) {
        Map<String, FacetFieldResult> ffMap =
            Maps.newHashMap();

        // Builds one facet result per facet field type, keyed by its facet name; get() requires
        // each facet type to have a name.
        for (FieldType ft : FieldType
            .facetTypes())
          ffMap.put(ft.getFacetName().get(),
              buildFacet(ft.getFieldName(), collector, sat.taxonomyReader,
                  getFieldConfig(searchContext,
                      IndexCategory.USER)));

        userQuery.setFacets(ffMap);
      }
      collectHits(userQuery, hits, sat.searcher, topDocs,
          userQuery.getHighlighter());

    } catch (IOException | ParseException | RuntimeException e) {
      // Errors are logged and not rethrown, so the method continues with whatever hits were
      // collected before the failure, possibly none.
      LoggerFactory.getLogger().log(
          LogLevel.ERROR, logTag, e);
    } finally {
      if (sat != null) {
        try {
          // Every acquired searcher must be released, including after the early return and after
          // exceptions.
          searcherManager.release(sat);
        } catch (IOException e) {
          LoggerFactory.getLogger().log(
              LogLevel.ERROR, "", e);
        }
      }
    }

    // Tasks are loaded for the collected hits without failover, even when the list is empty.
    TaskSource taskSource = new TaskSource(searchContext);
    taskSource.loadTasks(hits, userQuery,
        FailoverMode.NO_FAILOVER, null);
    return Pair.of(hits, userQuery.getTotalHits());
  }

  private TopDocs runSearch(
      UserSearchQuery userQuery,
      IndexSearcher indexSearcher, FacetsCollector collector)
      throws ParseException, IOException {

    Query luceneQuery = buildQuery(searchContext, userQuery).map((t) -> toLuceneQuery(indexSearcher, t)).orElse(null);
    // The highlighter is applied before the null check, so it is set up even when the query can
    // match nothing.
    userQuery.applyHighlighter(searchContext);

    if (luceneQuery == null) {
      return null;
    }

    TopDocs topDocs = executeSearch(luceneQuery,
        userQuery, indexSearcher, new FacetsCollector[] { collector });
    return topDocs;
  }

  @Override
  protected Sort buildSort(SearchRequest searchRequest) {
    // The cast assumes every request reaching this method is a UserSearchQuery; any other type
    // throws ClassCastException.
    UserSearchQuery aggregateQuery =
        (UserSearchQuery) searchRequest;
    if (aggregateQuery.getSortOrder() != null) {
      final Pair<OrderColumn, ColumnSorting> s = aggregateQuery
          .getSortOrder();
      final List<SortField> sh = Lists
          .newArrayList(s.getFirst().toSortFields(
              searchContext.getSearchSettings(),
              s.getSecond()));
      // The chosen column turns the sort direction into one or more sort fields, all combined into
      // one Sort.
      return new Sort(
          sh.toArray(new SortField[sh.size()]));
    } else
      return Sort.INDEXORDER;
  }

  /**
   * Builds a query clause corresponding to a UserSearchQuery
   * 
   * @param context
   *          - the context manager
   * @param values
   *          - the query
   * @throws IOException
   * @throws ParseException
   */
  public static Optional<IndexedField> buildQuery(ContextManager context, final UserSearchQuery values)
      throws ParseException, IOException {

    // Clauses are grouped by Occur; one key may hold several clauses, each kept in insertion
    // order.
    Multimap<Occur, IndexedField> clauseMap = ArrayListMultimap.create();

    // all the fieldGroups will require a clause building
    for (FieldGroup fieldGroup : FieldGroup.values()) {
      fieldGroup.addClauses(values, context.getSearchSettings(), clauseMap);
    }

    // all the fieldTypes will require a clause building
    for (FieldType ft : FieldType.values()) {
      ft.addClauses(values, clauseMap);
    }

    // add the attribute must clauses
    for (Pair<FieldType, String> pair : values.getRequiredAttributes()) {
      pair.first.addMustClause(clauseMap,
          getFieldConfig(context, IndexCategory.USER),
          pair.second);
    }

    // add the attribute must not clauses
    for (Pair<FieldType, String> pair : values.getExcludedAttributes()) {
      pair.first.addMustNotClause(clauseMap,
          getFieldConfig(context, IndexCategory.USER),
          pair.second);
    }

    // The no-match flag is checked only after all clause builders ran, since they may set it while
    // adding clauses.
    if (values.hasNoMatch()) {
      return Optional.empty();
    }

    // all results
    if (clauseMap.isEmpty()) {
      // No clauses at all means an unfiltered search, e.g. a query with no keywords or attributes
      // returns every user.
      return Optional.of(new MatchAllClause());
    } else {
      final ClauseBuilder baseClause = new ClauseBuilder();
      // generate the query clause
      for (Map.Entry<Occur, IndexedField> vals : clauseMap
          .entries()) {
        // Each multimap entry becomes its own clause, e.g. one MUST and two MUST_NOT entries yield
        // a builder with three clauses.
        baseClause.add(vals.getValue(), vals.getKey());
      }
      return Optional.of(baseClause);
    }
  }

  /**
   * Collects the results of a topDocs search. Also builds the UserHit objects
   * 
   * @param values
   *          - the search query
   * @param availableHits
   *          - the list to collect the results
   * @param indexSearcher
   *          - indexSearcher to use for retrieving the documents
   * @param topDocs
   *          - the topDocs
   * @param highlighter
   *          - a Highlighter for marking up the results.
   * @throws CorruptIndexException
   * @throws IOException
   */
  private void collectHits(UserSearchQuery values,
      List<UserHit> availableHits,
      IndexSearcher indexSearcher, TopDocs topDocs,
      Highlighter highlighter) throws CorruptIndexException,
          IOException {

    if (topDocs == null) {
      return;
    }

    // Only the returned score docs are read, so with paging this may be fewer than the total hit
    // count.
    final int end = topDocs.scoreDocs.length;

    Set<String> fieldList =
        collectFieldNames(values.getIndexSource(),
            values.getContext());
    // One cache is shared by every hit in this call, so attribute values read for one document can
    // be reused for the next.
    HashMap<String, ?> attributeCache = Maps.newHashMap();

    for (int i = 0; i < end; ++i) {
      // Only the fields named in fieldList are loaded from each stored document.
      Document doc = indexSearcher
          .doc(topDocs.scoreDocs[i].doc, fieldList);

      UserHit hit = new UserHit();

      Set<FieldType> ftSet =
          values.getIndexSource().getFieldTypes();
      new CachedAttributeReader(doc).withCaches(attributeCache)
          .withCatalog(values.getContext())
          .applyAll(hit, ftSet);
      hit.setHighlighter(highlighter);

      availableHits.add(hit);
    }
  }

  /**
   * Generates a set of field names to load in the partial result document.
   * 
   * @param type
   *          - the field types to include
   * @param ac
   *          - ContextManager
   * @return a set of fields to load.
   */
  private Set<String> collectFieldNames(IndexType type, ContextManager ac) {
    Set<String> fieldList = Sets.newHashSet();
    for (FieldType ft : FieldType.values()) {
      if (!type.includes(ft))
        continue;

      if (ft == FieldType.USER_ATTRIBUTE_TEXT_INPUT
          || ft == FieldType.USER_ATTRIBUTE_DROP_DOWN) {

        // Fixed-slot attribute types get numbered fields 1 through 8, e.g. field name "a" yields
        // "a1" to "a8".
        for (int i = 1; i <= 8; ++i) {
          fieldList.add(ft.getFieldName() + i);
        }

        continue;
      }

      if (ft == FieldType.USER_ATTRIBUTE_EXT_TEXT_INPUT
          || ft == FieldType.USER_ATTRIBUTE_EXT_DROP_DOWN) {
        // Extended attribute fields are suffixed by each configured extended attribute id, e.g.
        // ids 12 and 40 give name+"12" and name+"40"; with no ids configured none are added.
        for (Integer id : ac.getUserAttributes().getExtendedAttributes()
            .keySet()) {
          fieldList.add(ft.getFieldName() + id);
        }
        continue;
      }

      fieldList.add(ft.getFieldName());
    }
    return fieldList;
  }

  private Query toLuceneQuery(final IndexSearcher indexSearcher,
      IndexedField clause) {
    // The supplier hands back the searcher already acquired in search, so the clause resolves USER
    // fields against that same index snapshot.
    return clause.toQuery(searchContext.getIndexManager(),
        ImmutableMap.of(IndexCategory.USER,
            (Supplier<IndexSearcher>) () -> indexSearcher));
  }
}
