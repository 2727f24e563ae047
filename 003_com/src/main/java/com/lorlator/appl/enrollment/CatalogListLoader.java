/*
 * Wraps the catalog load in a callable task: call() hands the owning LoaderContext's connection,
 * key and locale to CatalogLinkRemover.loadCatalogMultimap and returns its LinkedListMultimap.
 */
package com.lorlator.appl.enrollment;

import com.google.common.collect.LinkedListMultimap;
import com.lorlator.appl.catalog.CatalogLinkRemover;
import com.lorlator.util.Pair;
import com.lorlator.util.callable.UncheckedCallable;

class CatalogListLoader implements UncheckedCallable<LinkedListMultimap<Pair<String, String>, CatalogLinkRemover>> {

  /**
   * Shared context, read only when call() runs, not when the loader is built.
   */
  final LoaderContext owner;

  CatalogListLoader(final LoaderContext loader) {
    super();
    this.owner = loader;
  }

  @Override
  public final LinkedListMultimap<Pair<String, String>, CatalogLinkRemover> call() {
    return CatalogLinkRemover.loadCatalogMultimap(LoaderContext.getConnection(this.owner), LoaderContext.getKey(this.owner),
      this.owner.locale);
  }
}
