/*
 * Exposes an ItemEntryMap's item array as a set of string entries, built on demand through
 * EntryMapper.
 */
package com.lorlator.core.enrollment;

import com.google.common.collect.Collections2;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

/**
 * Entry set view over the items of an {@link ItemEntryMap}.
 */
class EntrySetView extends AbstractSet<Map.Entry<String, String>> {
  final ItemEntryMap source;

  EntrySetView(ItemEntryMap source) {
    this.source = source;
  }

  @Override
  public final Iterator<Map.Entry<String, String>> iterator() {
    // The transform is lazy, so each value is computed again on every iteration.
    return Collections2.transform(
            Arrays.asList(source.items),
            new EntryMapper(this))
            .iterator();
  }

  @Override
  public final int size() {
    // Size comes straight from the array, and no values are computed.
    return source.items.length;
  }
}
