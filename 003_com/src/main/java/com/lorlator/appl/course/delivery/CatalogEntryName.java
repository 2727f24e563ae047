package com.lorlator.appl.course.delivery;

import com.google.common.base.Function;
import com.lorlator.appl.catalog.model.LabeledAssessmentItem;

/**
 * CatalogEntryName maps an item to its description.
 */
class CatalogEntryName implements Function<LabeledAssessmentItem, String> {
  /** Owner. */
  final CourseCatalogSource owner;

  /**
   * ctor.
   *
   * @param owner see {@link #owner}.
   */
  CatalogEntryName(final CourseCatalogSource owner) {
    super();
    this.owner = owner;
  }

  @Override
  public String apply(final LabeledAssessmentItem input) {
    // The owner is never consulted; the description is returned as the item holds it, including
    // null.
    return input.getDescription();
  }

}
