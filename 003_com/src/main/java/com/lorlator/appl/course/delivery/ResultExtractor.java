package com.lorlator.appl.course.delivery;

import com.google.common.base.Function;
import com.lorlator.appl.enrollment.CourseEnrollment;
import com.lorlator.appl.enrollment.LearningItemView;
import com.lorlator.tree.ItemGroup;

/**
 * ResultExtractor extracts the enrollment from an item group.
 */
class ResultExtractor implements Function<ItemGroup<LearningItemView>, CourseEnrollment> {
  /** Owner. */
  final CourseResults owner;

  /**
   * ctor.
   *
   * @param owner see {@link #owner}.
   */
  ResultExtractor(final CourseResults owner) {
    // The owner is kept only and is not consulted by apply.
    super();
    this.owner = owner;
  }

  @Override
  public CourseEnrollment apply(final ItemGroup<LearningItemView> cce) {
    // Returns the group's enrollment field directly; a null group throws, and the owner is not
    // used.
    return cce.enrollment;
  }
}
