package com.lorlator.appl.course.delivery;

import com.google.common.base.Function;
import com.lorlator.appl.catalog.CatalogAttribute;
import com.lorlator.appl.catalog.CatalogEntry;

/**
 * MatchesAttributeFunction tests entry attribute.
 */
class MatchesAttributeFunction implements Function<CatalogEntry, Boolean> {
  /** owner. */
  final CatalogEntryFilter owner;

  /** Attribute. */
  final CatalogAttribute attribute;

  /** Value. */
  final String value;

  /**
   * ctor.
   *
   * @param owner see {@link #owner}.
   * @param attribute see {@link #attribute}.
   * @param value see {@link #value}.
   */
  MatchesAttributeFunction(final CatalogEntryFilter owner, final CatalogAttribute attribute,
      final String value) {
    // The owner is stored only and is never used by apply.
    super();
    this.owner = owner;
    this.attribute = attribute;
    this.value = value;
  }

  @Override
  public final Boolean apply(final CatalogEntry input) {
    // The attribute and value are passed through unchanged, so how null or case is handled rests
    // with CatalogEntry.matches.
    return input.matches(this.attribute, this.value);
  }
}
