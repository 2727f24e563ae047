package com.lorlator.view.reports;

import com.google.common.collect.Lists;
import com.lorlator.appl.Course;
import com.lorlator.appl.report.EnrollmentColumn;
import com.lorlator.appl.report.LabelRenderer;
import com.lorlator.appl.report.QueryContext;
import com.lorlator.appl.report.ReportLevel;
import com.lorlator.appl.report.ScoreSummary;
import com.lorlator.appl.user.User;
import com.lorlator.dao.dto.EnrollmentDTO;
import com.lorlator.util.Validate;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.view.ViewContext;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class EnrollmentReport extends BaseReport<EnrollmentDTO>
{
  private User viewer;
  private String filter;
  private ReportLevel level;
  private final EnrollmentRowBuilder rowBuilder;
  private String reportName;

  public EnrollmentReport(List<EnrollmentDTO> enrollmentsForReport, QueryContext queryContext, ViewContext viewContext1, String filter1, String reportName1, ReportLevel level1, ScoreSummary contextSummary1, final Map<String, Course> coursesById, User viewer1, final OutputStream outputStream)
  {
    super(outputStream, viewContext1, enrollmentsForReport, queryContext, contextSummary1, coursesById);
    this.filter = filter1;
    this.reportName = reportName1;
    this.viewer = viewer1;
    this.level = level1;
    this.rowBuilder = new EnrollmentRowBuilder(enrollmentsForReport, level, viewContext1.getContextManager().getReportSettings());
    rows = rowBuilder.buildRows();
  }

  @Override
  protected void writeSubtitle()
  {
    subtitleTable.addRow(CellFactory.create(viewContext.getBundle().getString(bundleKey)), CellFactory.create(viewContext.getContextManager().getNameFormatter().formatName(viewer.getNameParts())));
  }

  @Override
  protected void writeFooter()
  {
    // the footer is only written when no filter is applied
    if (Validate.isBlank(filter))
    {
      super.writeFooter();
    }
  }

  @Override
  public List<LabelRenderer<EnrollmentDTO>> getColumns()
  {
    List<LabelRenderer<EnrollmentDTO>> columns = Lists.newArrayList();

    columns.add(EnrollmentColumn.TITLE);

    if (Guard.showOptionalColumn())
    {
      columns.add(new OptionalColumn(this));
    }

    columns.add(new EnrollmentDetailColumn(this));
    columns.add(new EnrollmentSummaryColumn(this));

    columns.add(EnrollmentColumn.ENROLLED_ON);
    columns.add(EnrollmentColumn.COMPLETED_ON);
    columns.add(EnrollmentColumn.DEADLINE);
    columns.add(EnrollmentColumn.LAST_UPDATED_ON);
    if (level != ReportLevel.LEAF)
    {
      columns.add(EnrollmentColumn.COMPLIANCE_STATUS);
    }

    return columns;
  }

  static EnrollmentRowBuilder getRowBuilder(EnrollmentReport report)
  {
    return report.rowBuilder;
  }

  static String getReportName(EnrollmentReport report)
  {
    return report.reportName;
  }

  private final static String bundleKey =  "".intern();
}
