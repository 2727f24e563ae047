/*
 * A user statistics column that shows each row's start time, formatted by UserStats2 with the
 * stored context, and sorts rows by that start time.
 */
package com.lorlator.tx.statistics;

import com.lorlator.html.CellWriter;
import com.lorlator.table.Column;
import com.lorlator.transaction.TransactionContext;

import java.util.Comparator;

/**
 * The user statistics column of the session's start time.
 */
class TimeColumn extends Column<UserStatRow> {

   final TransactionContext context;

   TimeColumn(TransactionContext context) {
      this.context = context;
   }

   @Override
   public CellWriter<? super UserStatRow> getWriter() {
      return (cell, row) -> cell.addElement(UserStats2.formatDateTime(context, row.start));
   }

   @Override
   public Comparator<? super UserStatRow> getComparator() {
      // Ordering uses compareTo on the raw start values, not the formatted text, so rows must
      // carry a non-null start.
      return (a, b) -> a.start.compareTo(b.start);
   }
}
