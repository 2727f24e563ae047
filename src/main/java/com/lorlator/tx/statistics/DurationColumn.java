package com.lorlator.tx.statistics;

import com.lorlator.html.CellWriter;
import com.lorlator.table.Column;
import com.lorlator.transaction.TransactionContext;

import java.util.Comparator;

/**
 * The user statistics column of user names; its renderer and comparator read the request's context.
 */
class DurationColumn extends Column<UserStatRow> {

   final TransactionContext context;

   DurationColumn(TransactionContext context) {
      this.context = context;
   }

   @Override
   public CellWriter<? super UserStatRow> getWriter() {
      // Each call builds a new renderer bound to this column and so to its context.
      return new DetailCellRenderer(this);
   }

   @Override
   public Comparator<? super UserStatRow> getComparator() {
      // The comparator is built fresh too, over the same column.
      return new DetailComparator(this);
   }
}
