package com.lorlator.dataload.catalog;

import com.lorlator.appl.catalog.Catalog;
import com.lorlator.core.ContextManager;
import com.lorlator.dataload.Loader;
import com.lorlator.dataload.loaders.CatalogLoader;
import com.lorlator.importer.loader.CatalogDataLoader;

import java.util.Set;

/**
 * The loader of catalog data: the catalog, its id, whether items must match strictly and be
 * searchable, and the items loaded so far, as the loader definition gives them.
 */
public class CatalogRecords implements Loader {
  private final ContextManager context;
  private final boolean strictMatch;
  private final boolean searchable;
  private final Catalog catalog;
  private final String catalogId;
  private final Set<String> loadedItems;

  /**
   * Copies the definition's fields as they are; the item set is the definition's own object, not a
   * copy.
   */
  public CatalogRecords(ContextManager context, CatalogLoader definition) {
    this.context = context;
    strictMatch = definition.strictMatch;
    searchable = definition.searchable;
    catalog = definition.catalog;
    catalogId = definition.catalogId;
    // Items added to this set show in the definition too, since both hold the same set.
    loadedItems = definition.loadedItems;
  }

  /**
   * The importer's definition names its fields differently: preload becomes strict matching,
   * cacheable becomes searchable and the catalog code becomes the id.
   */
  public CatalogRecords(ContextManager context, CatalogDataLoader definition) {
    this.context = context;
    strictMatch = definition.preload;
    searchable = definition.cacheable;
    catalog = definition.catalog;
    catalogId = definition.catalogCode;
    loadedItems = definition.seenItems;
  }
}
