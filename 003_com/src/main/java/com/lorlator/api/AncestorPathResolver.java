/*
 * Builds the chain of names from the top of the hierarchy down to a catalog entry, looking up each
 * id through ApiCalls.lookup with the stored context and settings.catalog.
 */
package com.lorlator.api;

import com.google.common.base.Function;
import com.lorlator.appl.catalog.CatalogEntry2;
import com.lorlator.core.ContextManager;
import com.lorlator.util.ListUtil;

import java.util.Collections;
import java.util.List;

class AncestorPathResolver implements Function<String, List<String>> {

  final ContextManager context;
  final Request3 settings;
  final ScheduleContext source;

  AncestorPathResolver(ScheduleContext source, ContextManager context, Request3 settings) {
    this.source = source;
    this.context = context;
    this.settings = settings;
  }

  @Override
  public final List<String> apply(String id) {
    CatalogEntry2 entry = ApiCalls.lookup(context, settings.catalog, id).orNull();
    // The parent is resolved first and this entry's name is appended last, so for c whose parent b
    // has parent id ROOT_KEY the result is [b's name, c's name].
    return ROOT_KEY.equals(entry.parentId())?
      Collections.singletonList(entry.name()) :
      ListUtil.concat(apply(entry.parentId()), Collections.singletonList(entry.name()));
  }

  // Parent id that marks the top of the hierarchy.
  private static final String ROOT_KEY = "";
}
