package com.lorlator.tx.statistics;

import com.lorlator.html.CellWriter;
import com.lorlator.table.Column;
import com.lorlator.transaction.TransactionContext;

import java.util.Comparator;

/**
 * The user statistics column of login ids, sorted by hit count; its renderer and comparator read the request's context.
 */
class KeyColumn extends Column<UserStatRow> {

   final TransactionContext context;

   KeyColumn(TransactionContext context) {
      this.context = context;
   }

   @Override
   public CellWriter<? super UserStatRow> getWriter() {
      return (cell, row) -> cell.addElement(row.loginId);
   }

   @Override
   public Comparator<? super UserStatRow> getComparator() {
      // Sorting follows the hit count, not the login id the cell shows, so rows do not come out
      // alphabetical.
      return new TotalCountComparator(this);
   }
}
