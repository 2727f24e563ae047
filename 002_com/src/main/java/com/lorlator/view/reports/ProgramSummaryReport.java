package com.lorlator.view.reports;

import com.google.common.collect.Lists;
import com.lorlator.appl.Course;
import com.lorlator.appl.criteria.ReportCategory;
import com.lorlator.appl.criteria.Scope;
import com.lorlator.appl.report.LabelRenderer;
import com.lorlator.appl.report.ProgramColumn;
import com.lorlator.appl.report.QueryContext;
import com.lorlator.appl.report.ReportNode;
import com.lorlator.appl.report.ScoreSummary;
import com.lorlator.dao.dto.EnrollmentDTO;
import com.lorlator.dao.dto.ProgramDTO;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.view.ViewContext;

import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Writes a summary report for a list of Program DTOs
 *
 */
public class ProgramSummaryReport extends BaseReport<ProgramDTO>
{
  private String programId;
  private boolean showAll;
  private final Map<String, Collection<EnrollmentDTO>> usersByProgram;

  public ProgramSummaryReport(List<ProgramDTO> programDTOs, String programId, QueryContext queryContext, ViewContext viewContext, ScoreSummary contextSummary, Map<String, Course> coursesById, boolean showAll, Map<String, Collection<EnrollmentDTO>> usersByProgram, OutputStream outputStream)
  {
    super(outputStream, viewContext, programDTOs, queryContext, contextSummary, coursesById);
    this.programId = programId;
    this.showAll = showAll;
    this.usersByProgram = usersByProgram;
  }

  @Override
  protected void writeSubtitle()
  {
    if (!showAll)
    {
      subtitleTable.addRow(CellFactory.create(viewContext.getBundle().getString(bundleKey)), CellFactory.create(Guard.getLabelProvider().getLabel((ReportNode) Guard.getNodesById().get(programId), viewContext.getContextManager().getNameFormatter())));
    }
  }

  @Override
  protected List<LabelRenderer<ProgramDTO>> getColumns()
  {
    List<LabelRenderer<ProgramDTO>> columns = Lists.newArrayList();

    columns.add(ProgramColumn.NAME);
    if (Guard.getScope() != Scope.ALL)
    {
      columns.add(new ScopeColumn(this));
    }
    columns.add(ProgramColumn.LAST_UPDATED_ON);
    if (Guard.getCategory() == ReportCategory.PROGRAMS)
    {
      columns.add(ProgramColumn.TOTAL_MODULE_COMPLETION);
    }
    columns.add(ProgramColumn.COMPLIANCE.withCriteria(Guard));
    columns.add(ProgramColumn.COMPLIANCE_STATUS);

    return columns;
  }

  static Map getUsersByProgram(ProgramSummaryReport report)
  {
    return report.usersByProgram;
  }

  private final static String bundleKey =  "".intern();
}
