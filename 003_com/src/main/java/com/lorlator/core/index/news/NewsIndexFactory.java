/*
 * Builds search providers for the NEWS index type. The inherited factory chooses the overload. A
 * path with an index-type map yields a Solr provider, a context alone yields IndexSearch, and a
 * database connection is rejected.
 */
package com.lorlator.core.index.news;

import com.lorlator.appl.AbstractIndexFactory;
import com.lorlator.appl.SearchProvider;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.IndexType;
import com.lorlator.core.index.IndexUnsupportedException;

import java.sql.Connection;
import java.util.Map;

public class NewsIndexFactory extends AbstractIndexFactory<NewsItem, SearchParams> {
  
  public NewsIndexFactory(ContextManager context) {
    // Fixes the index type to NEWS, which indexType later reports in errors.
    super(context, IndexType.NEWS);
  }
  
  @Override
  protected SearchProvider<NewsItem, SearchParams> createProvider(ContextManager context, String path, Map<IndexType, String> map) {
    // The path and the per-type map are passed straight to the Solr provider.
    return new NewsSolrProvider(context, path, map);
  }
  
  @Override
  protected SearchProvider<NewsItem, SearchParams> createProvider(ContextManager context) {
    return new IndexSearch(context);
  }
  
  @Override
  protected SearchProvider<NewsItem, SearchParams> createProvider(ContextManager context, Connection connection) {
    // A connection-based provider does not exist for news, so this always throws with the NEWS
    // type.
    throw new IndexUnsupportedException(indexType);
  }

}
