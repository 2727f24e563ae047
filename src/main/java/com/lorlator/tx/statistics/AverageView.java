package com.lorlator.tx.statistics;

import com.lorlator.db.DbStatistic;
import com.lorlator.report.ReportSection;
import com.lorlator.transaction.TransactionContext;

/**
 * The section of the database statistics of the tables by the bytes a row of theirs takes.
 */
class AverageView extends ReportSection<DbStatistic> {

   final TransactionContext context;

   AverageView(TransactionContext context) {
      this.context = context;
      addColumn(DBStatsTx.headerText, (cell, statistic) -> cell.addElement(statistic.name), null);
      addColumn(DBStatsTx.headerText, (cell, statistic) -> cell.addElement(DBStatsTx.shortFormat.format(average(statistic))), (a, b) -> Double.compare(average(a), average(b)));
   }

   private static double average(DbStatistic statistic) {
      // A table with no rows averages 0 instead of dividing by zero. The cast keeps the fraction:
      // 4097 over 8 gives 512.125.
      return statistic.count == 0 ? 0 : (double) statistic.value / statistic.count;
   }
}
