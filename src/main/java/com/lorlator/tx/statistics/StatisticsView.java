package com.lorlator.tx.statistics;

import com.lorlator.db.DbStatistic;
import com.lorlator.report.ReportSection;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.view.BasePage;
import com.lorlator.view.ViewContext;

import java.sql.SQLException;
import java.util.List;

/**
 * The page of the database statistics: its heading and note, then a table a section of the
 * transaction, each over the statistics of the database's tables, then its footer.
 */
class StatisticsView extends BasePage {

   private final List<ReportSection<DbStatistic>> sections;

   @SuppressWarnings("unchecked")
   StatisticsView(final Transaction transaction, final TransactionContext context) {
      // The sections are fixed when the page is built, while the statistics are loaded anew at
      // each render.
      this.sections = DBStatsTx.getViews(context);
   }

   @Override
   protected String getTitle(final ViewContext vc) {
      return DBStatsTx.titleText;
   }

   @Override
   protected void formatBody(final ViewContext vc) {
      final List<DbStatistic> statistics;
      try {
         // formatBody cannot throw SQLException, so a database failure is rethrown unchecked and
         // no part of the body is written.
         statistics = DbStatistic.load(vc.getConnection());
      } catch (SQLException e) {
         throw new IllegalStateException(e);
      }
      final StringBuilder page = vc.getPageBuffer();
      page.append("<p>").append(DBStatsTx.noteText).append("</p>\n");
      // Every section renders the same loaded list, so all sections show one snapshot.
      for (final ReportSection<DbStatistic> section : sections) {
         page.append(section.render(statistics).toString()).append('\n');
      }
      page.append("<p>").append(DBStatsTx.footerText).append("</p>\n");
   }
}
