/*
 * A user statistics column that writes each row's session id into its cell and defines no
 * comparator of its own.
 */
package com.lorlator.tx.statistics;

import com.lorlator.html.CellWriter;
import com.lorlator.table.Column;
import com.lorlator.transaction.TransactionContext;

/**
 * The user statistics column of the session's id.
 */
class SummaryColumn extends Column<UserStatRow> {

   final TransactionContext context;

   SummaryColumn(TransactionContext context) {
      this.context = context;
   }

   @Override
   public CellWriter<? super UserStatRow> getWriter() {
      // The session id goes into the cell as is, without formatting.
      return (cell, row) -> cell.addElement(row.sessionId);
   }
}
