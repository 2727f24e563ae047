package com.lorlator.tx.statistics;

import com.lorlator.html.CellWriter;
import com.lorlator.table.Column;
import com.lorlator.transaction.TransactionContext;

import java.util.Comparator;

/**
 * The user statistics column of hit counts; its renderer and comparator read the request's context.
 */
class DetailColumn extends Column<UserStatRow> {

   final TransactionContext context;

   DetailColumn(TransactionContext context) {
      this.context = context;
   }

   @Override
   public CellWriter<? super UserStatRow> getWriter() {
      // Renderer and comparator both get this column, so they read the same context.
      return new HitCountCellRenderer(this);
   }

   @Override
   public Comparator<? super UserStatRow> getComparator() {
      // A new comparator is made on each call; none is cached.
      return new HitCountComparator(this);
   }
}
