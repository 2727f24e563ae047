package com.lorlator.appl.course.completion;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.learning.status.completion.CompletionStatus;

/**
 * CompletionStatusPredicate matches course statuses by completion status.
 */
final class CompletionStatusPredicate implements Predicate<CourseStatus> {
  /** Status to select. */
  final CompletionStatus status;

  /**
   * ctor.
   *
   * @param status see {@link #status}.
   */
  CompletionStatusPredicate(final CompletionStatus status) {
    super();
    this.status = status;
  }

  @Override
  public boolean apply(final CourseStatus status) {
    // Compares by identity, which matches enum-style constants; a null status argument throws a
    // NullPointerException.
    return status.completionStatus == this.status;
  }

}
