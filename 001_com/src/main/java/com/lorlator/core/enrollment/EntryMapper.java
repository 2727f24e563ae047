/*
 * Turns each ValueItem into a map entry keyed by its toString and valued by its result for the
 * source map's context.
 */
package com.lorlator.core.enrollment;

import com.lorlator.util.MapEntry;
import com.lorlator.util.ValueFactoryMap;

import java.util.Map;

class EntryMapper
    implements ValueFactoryMap<ValueItem, Map.Entry<String, String>> {
  final EntrySetView owner;

  EntryMapper(EntrySetView owner) {
    this.owner = owner;
  }

  @Override
  public final Map.Entry<String, String> apply(
      ValueItem item) {
    return new MapEntry<>(
        item.toString(), item.valueFor(owner.source.context));
  }
}
