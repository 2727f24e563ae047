/*
 * Maps each approval status to a pair whose first element is the constant's toString text and
 * whose second is a LocalizedMessage keyed by ApprovalStatus.labelKeyOf for that status.
 */
package com.lorlator.appl.course.approval;

import com.google.common.base.Function;
import com.lorlator.util.LabelValue;
import com.lorlator.util.LocalizedMessage;
import com.lorlator.util.Pair;

/**
 * Converts enum constant to (code, label value) pair.
 */
final class ItemToPairFunction implements Function<ApprovalStatus, Pair<String, LabelValue>> {
  /**
   * {@inheritDoc}
   */
  @Override
  public Pair<String, LabelValue> apply(final ApprovalStatus item) {
    return new Pair<String, LabelValue>(item.toString(),
        new LocalizedMessage(ApprovalStatus.labelKeyOf(item)));
  }
}
