package com.lorlator.tx.statistics;

import com.lorlator.db.DbStatistic;
import com.lorlator.report.ReportSection;
import com.lorlator.transaction.TransactionContext;

/**
 * The section of the database statistics of the tables holding the most rows.
 */
class PeakView extends ReportSection<DbStatistic> {

   final TransactionContext context;

   PeakView(TransactionContext context) {
      this.context = context;
      addColumn(DBStatsTx.headerText, (cell, statistic) -> cell.addElement(statistic.name), null);
      // Shows and sorts by the row count, not the value; the name column above gets no comparator.
      addColumn(DBStatsTx.headerText, (cell, statistic) -> cell.addElement(DBStatsTx.valueFormat.format(statistic.count)), (a, b) -> Long.compare(a.count, b.count));
   }
}
