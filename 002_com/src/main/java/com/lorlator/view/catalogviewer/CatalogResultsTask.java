/*
 * Turns a list of learning object search results into catalog view items when call() runs. Each
 * result is first appended through CatalogViewHelper. If a catalog selection marker applies, each
 * result's catalog ids that pass the catalog filter are then marked against catalogs loaded in a
 * single batch lookup. Finally the items are sorted in memory, unless the request has no sorting
 * or its sort order is a Lucene sort. All inputs are captured in final fields when the task is
 * constructed.
 */
package com.lorlator.view.catalogviewer;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.lorlator.appl.catalog.Catalog;
import com.lorlator.appl.catalogrows.marker.CatalogSelectionMarker;
import com.lorlator.core.ContextManager;
import com.lorlator.appl.search.options.SearchOptions;
import com.lorlator.appl.search.options.SearchSortOrder;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.module.LearningObjectSearchRequest;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.dao.appl.catalog.CatalogLookupDao;
import com.lorlator.util.Pair;
import com.lorlator.util.task.Task;
import com.lorlator.view.catalog.CatalogViewItem;
import com.lorlator.view.catalog.manager.ColumnComparatorFactory;
import com.lorlator.view.component.table.ColumnSorting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class CatalogResultsTask implements Task<List<CatalogViewItem>> {
   final LearningObjectSearchRequest searchRequest;
   final List results;
   final ContextManager coreContext;
   final List selectionMarkers;
   final SearchOptions searchOptions;
   final String queryText;
   final Map highlightMap;
   final Map fieldMap;
   final Locale locale;
   final CatalogLister catalogContext;

   CatalogResultsTask(CatalogLister catalogContext, LearningObjectSearchRequest searchRequest,
      List results, ContextManager coreContext, List selectionMarkers,
      SearchOptions searchOptions, String queryText, Map highlighter, Map fieldHighlighter, Locale locale) {
      this.catalogContext = catalogContext;
      this.searchRequest = searchRequest;
      this.results = results;
      this.coreContext = coreContext;
      this.selectionMarkers = selectionMarkers;
      this.searchOptions = searchOptions;
      this.queryText = queryText;
      this.highlightMap = highlighter;
      this.fieldMap = fieldHighlighter;
      this.locale = locale;
   }

   @Override
   public List<CatalogViewItem> call() {
      int[] flags = ViewUtils.guardFlags();
      Predicate catalogFilter = this.catalogContext.getCatalogFilter();
      // When the request names a catalog, the filter is narrowed to those of the request's catalog
      // ids that also pass the lister's filter. Sets.filter returns a live view, so it is copied
      // into a HashSet and Predicates.in then tests against a fixed snapshot.
      if(this.searchRequest.getCatalogId() != null) {
         catalogFilter = Predicates.in(new HashSet(Sets.filter(this.searchRequest.getCatalogIds(), catalogFilter)));
      }

      ArrayList viewItems = new ArrayList(this.results.size());
      Map catalogsById = null;
      CatalogSelectionMarker marker = null;
      // A marker is used only when settings do not disable catalog markers and a marker list was
      // supplied. Only the first CatalogSelectionMarker in that list is taken, and marker stays
      // null if the list holds none.
      if(!this.coreContext.getSettings().isCatalogMarkerDisabled() && this.selectionMarkers != null) {
         marker = (CatalogSelectionMarker)Iterables.getFirst(Iterables.filter(this.selectionMarkers, CatalogSelectionMarker.class), null);
      }

      // catalogs are only loaded when a selection marker applies
      if(marker != null) {
         // catalogsById stays null when there is no marker, and in that case the marking loop
         // below is skipped as well.
         catalogsById = this.loadCatalogsById(this.results, this.coreContext.getAppContext());
      }

      Iterator resultIter = this.results.iterator();

      while(resultIter.hasNext()) {
         LearningObjectSearchResult entry = (LearningObjectSearchResult)resultIter.next();
         // addViewItem appends into viewItems itself, so before any sorting below the list follows
         // the order of the results.
         CatalogViewHelper.addViewItem(viewItems, this.searchOptions, this.queryText, this.highlightMap, this.fieldMap, entry);
         if(flags == null) {
            break;
         }
      }

      if(marker != null) {
         Set markedIds = new HashSet();
         resultIter = this.results.iterator();

         while(resultIter.hasNext()) {
            LearningObjectSearchResult currentResults = (LearningObjectSearchResult)resultIter.next();
            // ImmutableSet.copyOf drops repeated ids from the result's id array before filtering.
            // For example, ids [a, b, a] with b rejected by the filter leave only a to mark.
            Set filteredSet = Sets.filter(ImmutableSet.copyOf(currentResults.getCatalogIds()), catalogFilter);
            // markedIds is reused across results but is cleared here, so it only carries what
            // markCatalog recorded for the current result.
            markedIds.clear();
            Iterator idIter = filteredSet.iterator();

            while(idIter.hasNext()) {
               String catalogId = (String)idIter.next();
               CatalogViewHelper.markCatalog(marker, catalogId, markedIds, catalogsById);
               if(flags == null) {
                  break;
               }
            }

            if(flags == null) {
               break;
            }
         }
      }

      Pair sorting = this.searchRequest.getSorting();
      Comparator comparator;
      // With a Lucene sort, or with no sorting, the list keeps result order; any other order is
      // applied in memory here. The same sorting.first object is cast both to SearchSortOrder and
      // to ColumnComparatorFactory, so a non-Lucene sort order must implement both.
      if(sorting != null && !((SearchSortOrder)sorting.first).isLuceneSort()) {
         comparator = ((ColumnComparatorFactory)sorting.first).getJavaComparator((ColumnSorting)sorting.second, this.locale);
         // A non-Lucene sort without a comparator fails hard instead of returning unsorted items.
         if(comparator == null) {
            throw new AssertionError();
         }

         // Collections.sort is stable, so items that compare equal keep the order built above.
         Collections.sort(viewItems, comparator);
      }

      return viewItems;
   }

   /**
    * Gathers every catalog id across all results and resolves them in one DAO call, so marking
    * needs a single lookup per task.
    */
   private Map<String, Catalog> loadCatalogsById(List<LearningObjectSearchResult> results, ContextManager context) {
      int[] flags = ViewUtils.guardFlags();
      // The TreeSet removes ids that repeat across results. For example, results with [a, b] and
      // [b, c] query {a, b, c}.
      TreeSet catalogIds = new TreeSet();
      Iterator idArray = results.iterator();

      while(idArray.hasNext()) {
         LearningObjectSearchResult result = (LearningObjectSearchResult)idArray.next();
         catalogIds.addAll(Arrays.asList(result.getCatalogIds()));
         if(flags == null) {
            break;
         }
      }

      // A new CatalogLookupDao is created on the lister's data source for each call.
      return (new CatalogLookupDao(this.catalogContext.dataSource)).findByIds(context, catalogIds);
   }
}
