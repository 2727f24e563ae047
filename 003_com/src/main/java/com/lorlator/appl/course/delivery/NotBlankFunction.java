package com.lorlator.appl.course.delivery;

import com.google.common.base.Function;
import com.lorlator.appl.catalog.CatalogEntry;
import com.lorlator.util.Validate;

/**
 * NotBlankFunction tests catalog entry for a non-blank name.
 */
class NotBlankFunction implements Function<CatalogEntry, Boolean> {
  /** Owner. */
  final CatalogEntryFilter owner;

  /**
   * ctor.
   *
   * @param owner see {@link #owner}.
   */
  NotBlankFunction(final CatalogEntryFilter owner) {
    // The owner is stored only and takes no part in the test.
    super();
    this.owner = owner;
  }

  @Override
  public final Boolean apply(final CatalogEntry input) {
    final String name = input.getName();
    // A null entry throws; a null or blank name yields false, as decided by Validate.isBlank.
    return !Validate.isBlank(name);
  }
}
