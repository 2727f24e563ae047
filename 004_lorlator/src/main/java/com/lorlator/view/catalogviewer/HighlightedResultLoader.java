/*
 * Builds one catalog result item for each module item when the task is called. The item's code
 * selects its search result from resultsById, RequestBuilder.createItem builds a highlighted item
 * from that result and the query, settings and field and label maps, and populateItem then fills
 * it from the module item using the locale, formatter and decorator. Every input is set in the
 * constructor and only read by call, and the output keeps the order of items.
 */
package com.lorlator.view.catalogviewer;

import com.google.common.collect.ImmutableMap;
import com.lorlator.appl.search.model.SearchContext;
import com.lorlator.core.index.module.LearningObjectSearchRequest;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.core.index.module.attribute.ModuleItem;
import com.lorlator.decorator.ResultDecorator;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.task.Task;
import com.lorlator.view.catalog.CatalogResultItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class HighlightedResultLoader implements Task<List<CatalogResultItem>> {
  final CatalogViewer owner;
  final List<ModuleItem> items;
  final ImmutableMap<String, LearningObjectSearchResult> resultsById;
  final LearningObjectSearchRequest request;
  final SearchContext searchContext;
  final String query;
  final Map<String, Object> fieldValues;
  final Map<String, String> labelMap;
  final Locale locale;
  final CalendarFactory formatter;
  final ResultDecorator resultDecorator;
    
  HighlightedResultLoader(CatalogViewer owner, List<ModuleItem> items,
      ImmutableMap<String, LearningObjectSearchResult> resultsById,
      LearningObjectSearchRequest request, SearchContext searchContext,
      String query, Map<String, Object> fieldValues,
      Map<String, String> labelMap, Locale locale, CalendarFactory formatter,
      ResultDecorator resultDecorator) {
    this.owner = owner;
    this.items = items;
    this.resultsById = resultsById;
    this.request = request;
    this.searchContext = searchContext;
    this.query = query;
    this.fieldValues = fieldValues;
    this.labelMap = labelMap;
    this.locale = locale;
    this.formatter = formatter;
    this.resultDecorator = resultDecorator;
  }

  @Override
  public List<CatalogResultItem> call() {
    // the loop stops early whenever this flag is non-null
    String flag = FlowControl.flag();
    // Sized to items so the list never needs to grow; if items is empty, an empty list is
    // returned.
    List<CatalogResultItem> list = new ArrayList<CatalogResultItem>(items.size());
    
    for (ModuleItem item : items) {
      // get returns null when no search result has this code, and that null goes on to createItem
      // unchanged.
      LearningObjectSearchResult loResult = resultsById.get(item.getCode());
      CatalogResultItem resultItem = RequestBuilder.createItem(request.gethighlighterInstance(), searchContext.settings, query, fieldValues, labelMap, loResult);
      RequestBuilder.populateItem(locale, formatter, resultDecorator, item, resultItem);
      list.add(resultItem);
      // The flag is read once before the loop, so a non-null flag stops the loop after the first
      // item: five items yield a list of one.
      if (flag != null) break;
    }

    return list;
  }

}
