/*
 * Orders UserStatRow values by their summary text with a Collator for the column context's locale,
 * using the same text that SummaryCellRenderer writes into the cell.
 */
package com.lorlator.tx.statistics;

import java.text.Collator;
import java.util.Comparator;

class SummaryComparator implements Comparator<UserStatRow>
  {
  final HostColumn column;

  SummaryComparator(HostColumn column)
    {
    this.column = column;
    }
  @Override
  public final int compare(UserStatRow a, UserStatRow b)
    {
    return Collator.getInstance(column.context.getLocale())
        .compare(UserStatRow.summaryOf(a),UserStatRow.summaryOf(b));
    }
  }
