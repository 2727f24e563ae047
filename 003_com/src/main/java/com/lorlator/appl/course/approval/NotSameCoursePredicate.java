package com.lorlator.appl.course.approval;

import com.google.common.base.Predicate;

/**
 * Matches every approval step other than the excluded one.
 */
final class NotSameCoursePredicate implements Predicate<ApprovalQueueStep> {
  /**
   * @hidden
   */
  final ApprovalQueueStep excluded;

  /**
   * Constructor.
   *
   * @param e The step to exclude.
   */
  NotSameCoursePredicate(final ApprovalQueueStep e) {
    this.excluded = e;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean apply(final ApprovalQueueStep o) {
    return o != excluded;
  }
}
