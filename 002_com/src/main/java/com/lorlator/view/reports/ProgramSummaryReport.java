/*
 * Writes a summary report whose rows are ModuleProgress items, passing rows and context to
 * ReportBase. The title row names a single program, looked up by programId in the scope's programs
 * and formatted with the scope's item formatter, and it is skipped when showAll is set. The
 * scope's enrollment mode and item scope decide which columns appear. In this class, the
 * per-program enrollment map is read only through its static accessor.
 */
package com.lorlator.view.reports;

import com.google.common.collect.Lists;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.analyticssync.EnrollmentMode;
import com.lorlator.appl.analyticssync.ItemScope;
import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.appl.enrollment3.ProgramColumns;
import com.lorlator.appl.enrollment3.ProgressStats;
import com.lorlator.appl.enrollment3.ValueRenderer;
import com.lorlator.dao.enrollment2.ModuleProgress;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.view.ViewContext;
import com.lorlator.view.report.ModuleColumn;
import com.lorlator.view.report.ReportBase;

import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Writes a summary report for a list of Program DTOs
 *
 */
public class ProgramSummaryReport extends ReportBase<ModuleProgress>
{
  private String programId;
  private boolean showAll;
  private final Map<String, Collection<com.lorlator.dao.enrollment2.Enrollment>> usersByProgram;

  public ProgramSummaryReport(List<ModuleProgress> programDTOs, String programId, MatchContext queryContext, ViewContext viewContext, ProgressStats contextSummary, Map<String, Enrollment> coursesById, boolean showAll, Map<String, Collection<com.lorlator.dao.enrollment2.Enrollment>> usersByProgram, OutputStream outputStream)
  {
    super(outputStream, viewContext, programDTOs, queryContext, contextSummary, coursesById);
    this.programId = programId;
    this.showAll = showAll;
    this.usersByProgram = usersByProgram;
  }

  @Override
  protected void writeTitle()
  {
    // With showAll set, no title row is written and programId is never read.
    if (!showAll)
    {
      writer.addRow(CellFactory.create(viewContext.getBundle().getString(bundleKey)), CellFactory.create(scope.getItemFormatter().format(scope.getPrograms().get(programId), viewContext.getContextManager().getNameFormatter())));
    }
  }

  @Override
  protected List<ValueRenderer<ModuleProgress>> createColumns()
  {
    List<ValueRenderer<ModuleProgress>> columns = Lists.newArrayList();

    columns.add(ProgramColumns.NAME);
    // The module column appears for every enrollment mode except ALL.
    if (scope.getEnrollmentMode() != EnrollmentMode.ALL)
    {
      columns.add(new ModuleColumn(this));
    }
    columns.add(ProgramColumns.LAST_UPDATED_ON);
    // Total module completion is added only when the item scope is PROGRAMS.
    if (scope.getItemScope() == ItemScope.PROGRAMS)
    {
      columns.add(ProgramColumns.TOTAL_MODULE_COMPLETION);
    }
    // The compliance column is bound to the current scope each time the columns are built.
    columns.add(ProgramColumns.COMPLIANCE.forScope(scope));
    columns.add(ProgramColumns.COMPLIANCE_STATUS);

    return columns;
  }

  /**
   * Returns the map passed to the constructor through a raw Map type, so callers get no element
   * type checking.
   */
  static Map getUsersByProgram(ProgramSummaryReport report)
  {
    return report.usersByProgram;
  }

  private final static String bundleKey =  "".intern();
}
