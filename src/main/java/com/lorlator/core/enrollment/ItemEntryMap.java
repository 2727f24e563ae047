package com.lorlator.core.enrollment;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/**
 * A read-only map of the given items, each keyed by its name and valued from the context.
 */
class ItemEntryMap extends AbstractMap<String, String> {
  final ValueItem[] items;
  final Object context;

  ItemEntryMap(ValueItem[] items, Object context) {
    this.items = items;
    this.context = context;
  }

  /**
   * Each call returns a fresh view. AbstractMap's get, size and containsKey all scan through it.
   */
  @Override
  public Set<Map.Entry<String, String>> entrySet() {
    return new EntrySetView(this);
  }
}
