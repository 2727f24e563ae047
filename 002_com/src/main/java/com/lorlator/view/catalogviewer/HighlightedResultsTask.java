/*
 * Builds one catalog view item per search hit, in hit order. For each hit, the full result is
 * looked up in resultsById and the item is created with the request's highlighter instance and the
 * base search options. Hit-specific details are then applied using the given locale, calendar
 * factory and title-and-id format. No catalog marking or re-sorting happens here, so the output
 * keeps the order of the hits.
 */
package com.lorlator.view.catalogviewer;

import com.google.common.collect.ImmutableMap;
import com.lorlator.appl.search.options.SearchOptions;
import com.lorlator.core.index.module.LearningObjectSearchRequest;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.core.index.module.fields.SearchHit;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.task.Task;
import com.lorlator.view.catalog.CatalogViewItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class HighlightedResultsTask implements Task<List<CatalogViewItem>> {
   final List hits;
   final ImmutableMap resultsById;
   final LearningObjectSearchRequest searchRequest;
   final SearchOptions searchOptions;
   final String queryText;
   final Map titleMap;
   final Map fieldMap;
   final Locale locale;
   final CalendarFactory viewSettings;
   final TitleAndIdFormat resultDecorator;
   final CatalogLister catalogContext;

   HighlightedResultsTask(CatalogLister catalogContext, List hits, ImmutableMap resultsById,
      LearningObjectSearchRequest searchRequest, SearchOptions searchOptions, String queryText,
      Map highlighter, Map fieldHighlighter, Locale locale, CalendarFactory viewSettings,
      TitleAndIdFormat resultDecorator) {
      this.catalogContext = catalogContext;
      this.hits = hits;
      this.resultsById = resultsById;
      this.searchRequest = searchRequest;
      this.searchOptions = searchOptions;
      this.queryText = queryText;
      this.titleMap = highlighter;
      this.fieldMap = fieldHighlighter;
      this.locale = locale;
      this.viewSettings = viewSettings;
      this.resultDecorator = resultDecorator;
   }

   @Override
   public List<CatalogViewItem> call() {
      // The capacity matches the hit count, since each pass of the loop adds one item.
      ArrayList viewItems = new ArrayList(this.hits.size());
      int[] flags = ViewUtils.guardFlags();
      Iterator hitIter = this.hits.iterator();

      while(hitIter.hasNext()) {
         SearchHit hit = (SearchHit)hitIter.next();
         // The hit's id is the key into resultsById. ImmutableMap.get returns null for a missing
         // key, so a hit without an entry passes null on to createViewItem.
         LearningObjectSearchResult result = (LearningObjectSearchResult)this.resultsById.get(hit.getId());
         CatalogViewItem viewItem = CatalogViewHelper.createViewItem(this.searchRequest.gethighlighterInstance(),
                 this.searchOptions.baseOptions, this.queryText, this.titleMap,
                 this.fieldMap, result);
         // Hit details are applied to the new item before it is added, so the list only receives
         // items that already carry their hit details.
         CatalogViewHelper.applyHitDetails(this.locale, this.viewSettings, this.resultDecorator, hit, viewItem);
         viewItems.add(viewItem);
         if(flags == null) {
            break;
         }
      }

      return viewItems;
   }
}
