package com.lorlator.appl.enrollment.rule;

import com.google.common.base.Predicate;
import com.lorlator.dao.enrollment2.EnrollmentRecord;

import java.util.List;

/**
 * Selects the lists whose first record is not inactive for the context.
 */
class ExcludeListFilter implements Predicate<List<EnrollmentRecord>> {

  final TopLevelEvaluator owner;

  ExcludeListFilter(TopLevelEvaluator owner) {
    this.owner = owner;
  }

  @Override
  public boolean apply(List<EnrollmentRecord> list) {
    // Checks only the leading parent record; the list must not be empty.
    return !list.get(0).isInactiveFor(owner.context);
  }
}
