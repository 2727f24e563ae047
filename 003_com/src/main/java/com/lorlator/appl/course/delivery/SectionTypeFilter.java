package com.lorlator.appl.course.delivery;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.CourseLocation;
import com.lorlator.appl.course.ItemType;

/**
 * SectionTypeFilter matches sections by type.
 */
class SectionTypeFilter implements Predicate<CourseLocation> {
  /** Owner. */
  final CourseFilterHost owner;

  /** Type to match. */
  final ItemType type;

  /**
   * ctor.
   *
   * @param owner see {@link #owner}.
   * @param type     see {@link #type}.
   */
  SectionTypeFilter(final CourseFilterHost owner, final ItemType type) {
    // The owner is kept but unused by apply.
    super();
    this.owner = owner;
    this.type = type;
  }

  @Override
  public boolean apply(final CourseLocation item) {
    // Compares the item's owner by identity against the wanted type, not by equals; a null item
    // throws.
    return item.getOwner() == this.type;
  }
}
