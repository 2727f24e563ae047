/*
 * Orders appraisal details by closed date, earliest first, and treats a missing date as time 0.
 */
package com.lorlator.view.appraisal;

import com.lorlator.appl.appraisal.AppraisalDetails;

import java.util.Comparator;

class DateComparator implements Comparator<AppraisalDetails> {
  final AppraisalScreen owner;

  DateComparator(AppraisalScreen ref) {
    this.owner = ref;
  }

  @Override
  public final int compare(AppraisalDetails a1, AppraisalDetails a2) {
    long closedTime1 = ((a1.closedDate != null) ? a1.closedDate.getTime() : 0L);
    long closedTime2 = ((a2.closedDate != null) ? a2.closedDate.getTime() : 0L);
    // Explicit comparisons are used because subtracting two long times and casting the result to
    // int could overflow.
    return (closedTime1 > closedTime2) ? 1 : ((closedTime1 == closedTime2) ? 0 : -1);
  }
}
