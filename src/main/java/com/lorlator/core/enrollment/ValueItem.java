package com.lorlator.core.enrollment;

/**
 * An item of an {@link ItemEntryMap}: its name is the key, its value is read from the map's context.
 */
interface ValueItem {

  /**
   * Given the map's context, returns this item's value.
   */
  String valueFor(Object context);
}
