package com.lorlator.tx.statistics;

import com.lorlator.db.DbStatistic;
import com.lorlator.report.ReportSection;
import com.lorlator.transaction.TransactionContext;

/**
 * The section of the database statistics of the tables by the bytes of their data.
 */
class TimingView extends ReportSection<DbStatistic> {

   final TransactionContext context;

   TimingView(TransactionContext context) {
      this.context = context;
      addColumn(DBStatsTx.headerText, (cell, statistic) -> cell.addElement(statistic.name), null);
      // Rows sort by the raw long value, not its formatted text; the name column gets no
      // comparator.
      addColumn(DBStatsTx.headerText, (cell, statistic) -> cell.addElement(DBStatsTx.valueFormat.format(statistic.value)), (a, b) -> Long.compare(a.value, b.value));
   }
}
