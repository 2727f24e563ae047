/*
 * A user statistics column that shows each row's end time, formatted by UserStats2 with the stored
 * context, and sorts rows by that end time.
 */
package com.lorlator.tx.statistics;

import com.lorlator.html.CellWriter;
import com.lorlator.table.Column;
import com.lorlator.transaction.TransactionContext;

import java.util.Comparator;

/**
 * The user statistics column of the session's last hit.
 */
class CountColumn extends Column<UserStatRow> {

   final TransactionContext context;

   CountColumn(TransactionContext context) {
      this.context = context;
   }

   @Override
   public CellWriter<? super UserStatRow> getWriter() {
      return (cell, row) -> cell.addElement(UserStats2.formatDateTime(context, row.end));
   }

   @Override
   public Comparator<? super UserStatRow> getComparator() {
      // Compares the raw end values, so rows must carry a non-null end.
      return (a, b) -> a.end.compareTo(b.end);
   }
}
