/*
 * Turns search results into catalog result items when the task is called. It first narrows the
 * owner's catalog predicate, then builds one item per result through RequestBuilder.addResult.
 * When catalog filtering is enabled and extraItems holds a CatalogFilterHandler, it loads the
 * catalogs the results reference and applies the filter to each catalog id that passes the
 * predicate. Last, a sort option that is not a Lucene sort is applied in memory. loadCatalogs must
 * run before the filter loop, because its map is passed to applyCatalogFilter.
 */
package com.lorlator.view.catalogviewer;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.appl.filter.handler.CatalogFilterHandler;
import com.lorlator.appl.search.model.LuceneSortOption;
import com.lorlator.appl.search.model.SearchContext;
import com.lorlator.appl.user.UserProfile;
import com.lorlator.core.RequestContext;
import com.lorlator.core.index.module.LearningObjectSearchRequest;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.dao.appl.catalog.CatalogDao2;
import com.lorlator.util.Pair;
import com.lorlator.util.task.Task;
import com.lorlator.view.catalog.CatalogResultItem;
import com.lorlator.view.catalog.manager.CatalogColumnSorter;
import com.lorlator.view.component.table.ColumnSorting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class SearchResultLoader implements Task<List<CatalogResultItem>> {

  final CatalogViewer owner;
  final LearningObjectSearchRequest request;
  final List<LearningObjectSearchResult> results;
  final RequestContext settings;
  final List<?> extraItems;
  final SearchContext searchContext;
  final String query;
  final Map<String, Object> fieldValues;
  final Map<String, String> labelMap;
  final Locale locale;

  SearchResultLoader(CatalogViewer owner, LearningObjectSearchRequest request,
      List<LearningObjectSearchResult> results, RequestContext settings,
      List<?> extraItems, SearchContext searchContext, String query,
      Map<String, Object> fieldValues, Map<String, String> labelMap, Locale locale)
  {
    this.owner = owner;
    this.request = request;
    this.results = results;
    this.settings = settings;
    this.extraItems = extraItems;
    this.searchContext = searchContext;
    this.query = query;
    this.fieldValues = fieldValues;
    this.labelMap = labelMap;
    this.locale = locale;
  }

  @Override
  public List<CatalogResultItem> call() {
    // loops stop early whenever this flag is non-null
    String flag = FlowControl.flag();
    Predicate<String> catalogPredicate = owner.getPredicate();

    if (request.getCatalogId() != null) {
      // Replaces the owner's predicate with membership in a snapshot of the request's catalog ids
      // that pass it. The HashSet copies Guava's live filtered view, so each later test is a set
      // lookup.
      catalogPredicate = Predicates.in(new HashSet<String>(Sets.filter(request.getCatalogIds(), catalogPredicate)));  
    }

    List<CatalogResultItem> list = new ArrayList<CatalogResultItem>(results.size());
    CatalogFilterHandler filter = null;

    if (!settings.getConfig().isCatalogFilterDisabled() && extraItems != null) {
      // Only the first CatalogFilterHandler in extraItems is used; any others are ignored, and
      // none leaves filter null.
      filter = Iterables.<CatalogFilterHandler>getFirst(
          Iterables.filter(extraItems, CatalogFilterHandler.class), null);
    }

    Map<String, CatalogEntry> map = null;
    // map stays null without a filter; it is read only inside the filter block below.
    if (filter != null) {
      map = loadCatalogs(results, settings.getUserProfile());
    }

    for (LearningObjectSearchResult result : results) {
      RequestBuilder.addResult(list, searchContext, query, fieldValues, labelMap, result);
      // As in the other loops, a non-null flag means only the first result is added.
      if (flag != null) break;
    }

    if (filter != null) {
      Set<String> filteredCatalogIds = new HashSet<String>();

      for (LearningObjectSearchResult result : results) {
        // copyOf drops duplicate ids from the result's array before the predicate narrows them.
        Set<String> catalogIds = Sets.filter(ImmutableSet.copyOf(result.getCatalogIds()), catalogPredicate);
        // Cleared for each result, so applyCatalogFilter collects ids for the current result only.
        filteredCatalogIds.clear();

        for (String catalogId : catalogIds) {
          RequestBuilder.applyCatalogFilter(filter, catalogId, filteredCatalogIds, map);
          if (flag != null) break;
        }
        
        // The inner break leaves only the inner loop, so this check is needed to end the outer
        // loop too.
        if (flag != null) break;
      }
    }

    Pair<LuceneSortOption, ColumnSorting> sortPair = request.getSortPair();
    if (sortPair != null && !sortPair.first.isLuceneSort()) {
      // The cast expects every non-Lucene sort option to be a CatalogColumnSorter; any other type
      // throws ClassCastException.
      Comparator<CatalogResultItem> javaComparator =
          ((CatalogColumnSorter) sortPair.first).getJavaComparator(sortPair.second, locale);
      // A missing comparator raises AssertionError rather than returning the list unsorted.
      if (javaComparator == null) {
        throw new AssertionError();
      }

      // Collections.sort is stable, so items that compare equal keep their search-result order.
      Collections.sort(list, javaComparator);
    }

    return list;
  }

  private Map<String, CatalogEntry> loadCatalogs(List<LearningObjectSearchResult> results,
      UserProfile userProfile) {
    String flag = FlowControl.flag();
    
    // The TreeSet removes ids shared by several results and keeps them in sorted order for the
    // lookup.
    Set<String> catalogIdSet = new TreeSet<String>();
    for (LearningObjectSearchResult result : results) {
      catalogIdSet.addAll(Arrays.asList(result.getCatalogIds()));
      if (flag != null) break;
    }

    // The returned map is the one the filter loop passes to applyCatalogFilter.
    return new CatalogDao2(owner.dao).findCatalogs(userProfile, catalogIdSet);
  }
}
