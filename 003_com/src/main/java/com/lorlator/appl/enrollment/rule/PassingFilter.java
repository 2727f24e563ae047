/*
 * Predicate used by TopLevelEvaluator.pickBest that accepts a list of enrollment records when
 * CourseStatus.isPassed holds for its first record's status, so lists must be non-empty.
 */
package com.lorlator.appl.enrollment.rule;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.dao.enrollment2.EnrollmentRecord;

import java.util.List;

/**
 * Selects the lists whose first record has a passing status.
 */
class PassingFilter implements Predicate<List<EnrollmentRecord>> {

  final TopLevelEvaluator owner;

  PassingFilter(TopLevelEvaluator owner) {
    this.owner = owner;
  }

  @Override
  public boolean apply(List<EnrollmentRecord> records) {
    return CourseStatus.isPassed(records.get(0).getStatus());
  }
}
