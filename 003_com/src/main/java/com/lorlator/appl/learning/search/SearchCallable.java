/*
 * Runs a keyword search through the search service of the provider's context and returns the JSON
 * result. It reads keywords, catalog ids, start index, page size and the parent catalog from the
 * provider on each call.
 */
package com.lorlator.appl.learning.search;

import com.lorlator.json.JsonValue;
import com.lorlator.util.callable.UncheckedCallable;

class SearchCallable
  implements UncheckedCallable<JsonValue>
{
  final SearchProvider provider;

  SearchCallable(SearchProvider provider)
  {
    this.provider = provider;
  }

  @Override
  public JsonValue call()
  {
    // The parent catalog comes from the ParentCatalogFilter registered on the provider's
    // LearningObjectSearch. The fixed tokenKey and false are passed as the sixth and seventh
    // arguments.
    return ((SearchContext) SearchProvider.getServiceContext(this.provider)).getSearchService()
            .search(((SearchContext) SearchProvider.getKeywordsContext(this.provider)).getKeywords(), ((SearchContext) SearchProvider.getCatalogContext(this.provider)).getCatalogIds(), ((SearchContext) SearchProvider.getStartContext(this.provider)).getStartIndex(), ((SearchContext) SearchProvider.getPageContext(this.provider)).getPageSize(), SearchCallable.tokenKey, false, ((ParentCatalogFilter) ((LearningObjectSearch) SearchProvider.getSearch(this.provider))
                    .getFilter(ParentCatalogFilter.class)).getParentCatalog());
  }

  private static final String tokenKey = (new String("")).intern();
}
