/*
 * Writes an enrollment report for one viewer, handing the output stream, view context, rows, match
 * context, stats and course map to ReportBase. The constructor builds a SummaryBuilder from the
 * same rows, the node level and the context manager's settings, and stores its result in the
 * inherited summary field before any writing starts. createColumns fixes the column order, adding
 * the progress column by scope and the compliance status column by level. Static accessors give
 * code in the same package the row builder and report name.
 */
package com.lorlator.view.reports;

import com.google.common.collect.Lists;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.enrollment3.EnrollmentColumns;
import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.appl.enrollment3.NodeKind;
import com.lorlator.appl.enrollment3.ProgressStats;
import com.lorlator.appl.enrollment3.ValueRenderer;
import com.lorlator.appl.user.User;
import com.lorlator.util.Validate;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.view.ViewContext;
import com.lorlator.view.report.CompletionColumn;
import com.lorlator.view.report.EnrolledColumn;
import com.lorlator.view.report.ProgressColumn;
import com.lorlator.view.report.ReportBase;
import com.lorlator.view.report.SummaryBuilder;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class EnrollmentReport extends ReportBase<com.lorlator.dao.enrollment2.Enrollment>
{
  private User viewer;
  private String filter;
  private NodeKind level;
  private final SummaryBuilder rowBuilder;
  private String reportName;

  public EnrollmentReport(List<com.lorlator.dao.enrollment2.Enrollment> enrollmentsForReport, MatchContext queryContext, ViewContext viewContext1, String filter1, String reportName1, NodeKind level1, ProgressStats contextSummary1, final Map<String, Enrollment> coursesById, User viewer1, final OutputStream outputStream)
  {
    super(outputStream, viewContext1, enrollmentsForReport, queryContext, contextSummary1, coursesById);
    this.filter = filter1;
    this.reportName = reportName1;
    this.viewer = viewer1;
    this.level = level1;
    // The level field is read here, so its assignment above must stay before this line.
    this.rowBuilder = new SummaryBuilder(enrollmentsForReport, level, viewContext1.getContextManager().getSettings());
    // The summary is filled from the row builder, so it covers exactly the rows handed to this
    // report.
    summary = rowBuilder.build();
  }

  @Override
  protected void writeTitle()
  {
    // The title row has two cells: the localized label and the viewer's name run through the
    // context manager's name formatter, so viewer must not be null.
    writer.addRow(CellFactory.create(viewContext.getBundle().getString(bundleKey)), CellFactory.create(viewContext.getContextManager().getNameFormatter().formatName(viewer.getName())));
  }

  @Override
  protected void writeBody()
  {
    // the footer is only written when no filter is applied
    if (Validate.isBlank(filter))
    {
      super.writeBody();
    }
  }

  @Override
  public List<ValueRenderer<com.lorlator.dao.enrollment2.Enrollment>> createColumns()
  {
    // The order of the add calls below is the order of the report's columns.
    List<ValueRenderer<com.lorlator.dao.enrollment2.Enrollment>> columns = Lists.newArrayList();

    columns.add(EnrollmentColumns.TITLE);

    if (scope.showsProgress())
    {
      columns.add(new ProgressColumn(this));
    }

    columns.add(new EnrolledColumn(this));
    columns.add(new CompletionColumn(this));

    columns.add(EnrollmentColumns.ENROLLED_ON);
    columns.add(EnrollmentColumns.COMPLETED_ON);
    columns.add(EnrollmentColumns.DEADLINE);
    columns.add(EnrollmentColumns.LAST_UPDATED_ON);
    // Only NodeKind.LEAF drops compliance status, so a leaf-level report ends with LAST_UPDATED_ON
    // and every other level ends with COMPLIANCE_STATUS.
    if (level != NodeKind.LEAF)
    {
      columns.add(EnrollmentColumns.COMPLIANCE_STATUS);
    }

    return columns;
  }

  /**
   * Returns the one builder created in the constructor, the same one that produced the summary.
   */
  static SummaryBuilder getRowBuilder(EnrollmentReport report)
  {
    return report.rowBuilder;
  }

  static String getReportName(EnrollmentReport report)
  {
    return report.reportName;
  }

  private final static String bundleKey =  "".intern();
}
