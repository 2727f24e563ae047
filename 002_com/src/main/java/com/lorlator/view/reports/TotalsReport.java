/*
 * Writes a totals report with one row per ScoreTally and no title row. When sumTotals is true, the
 * constructor calls rollBack on every tally before the base class renders them. includeInactive
 * only affects the name column.
 */
package com.lorlator.view.reports;

import com.google.common.collect.Lists;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.enrollment3.CourseColumns;
import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.appl.enrollment3.ProgressStats;
import com.lorlator.appl.enrollment3.ValueRenderer;
import com.lorlator.dao.progress.ScoreTally;
import com.lorlator.view.ViewContext;
import com.lorlator.view.report.ReportBase;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class TotalsReport extends ReportBase<ScoreTally>
{

  private boolean includeInactive;

  public TotalsReport(List<ScoreTally> utDTOs, MatchContext queryContext, ViewContext viewContext, ProgressStats contextSummary, Map<String, Enrollment> coursesById, boolean includeInactive, boolean sumTotals, OutputStream outputStream)
  {
    super(outputStream, viewContext, utDTOs, queryContext, contextSummary, coursesById);
    this.includeInactive = includeInactive;

    // rollBack is called on the caller's tally objects, so any change it makes is also visible
    // outside this report.
    if (sumTotals)
    {
      for (ScoreTally utDTO : utDTOs)
      {
        utDTO.rollBack();
      }
    }
  }

  @Override
  protected void writeTitle()
  {
    // this report has no subtitle
  }

  @Override
  protected List<ValueRenderer<ScoreTally>> createColumns()
  {
    List<ValueRenderer<ScoreTally>> columns = Lists.newArrayList();

    // The name column is configured in a chain with the scope's item formatter, the
    // includeInactive flag and the scope's display options.
    columns.add(CourseColumns.NAME.withFormatter(scope.getItemFormatter()).withIncludeAll(includeInactive).withDisplayOptions(scope.getDisplayOptions()));

    columns.add(CourseColumns.TOTAL_PARTICIPANTS);
    columns.add(CourseColumns.TOTAL_COURSE_COMPLETIONS);

    // Training progress is bound to the current scope.
    columns.add(CourseColumns.TRAINING_PROGRESS.forScope(scope));
    columns.add(CourseColumns.COMPLIANCE);

    return columns;
  }

}
