/*
 * Yields true for an appraisal context that is not locked, for use wherever a Boolean function
 * over contexts is expected.
 */
package com.lorlator.view.appraisal;

import com.lorlator.appl.appraisal.AppraisalContext2;
import com.lorlator.util.BooleanFunction;

class NotLockedFunction implements BooleanFunction<AppraisalContext2> {
  final AppraisalListView owner;

  NotLockedFunction(AppraisalListView que) {
    this.owner = que;
  }

  @Override
  public Boolean apply(AppraisalContext2 in) {
    return !in.isLocked();
  }

}
