package com.lorlator.view.reports;

import com.google.common.collect.Lists;
import com.lorlator.appl.Course;
import com.lorlator.appl.report.LabelRenderer;
import com.lorlator.appl.report.QueryContext;
import com.lorlator.appl.report.ScoreSummary;
import com.lorlator.appl.report.TotalsColumn;
import com.lorlator.dao.dto.UserTotalsDTO;
import com.lorlator.view.ViewContext;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class TotalsReport extends BaseReport<UserTotalsDTO>
{

  private boolean includeInactive;

  public TotalsReport(List<UserTotalsDTO> utDTOs, QueryContext queryContext, ViewContext viewContext, ScoreSummary contextSummary, Map<String, Course> coursesById, boolean includeInactive, boolean sumTotals, OutputStream outputStream)
  {
    super(outputStream, viewContext, utDTOs, queryContext, contextSummary, coursesById);
    this.includeInactive = includeInactive;

    if (sumTotals)
    {
      for (UserTotalsDTO utDTO : utDTOs)
      {
        utDTO.sumTotals();
      }
    }
  }

  @Override
  protected void writeSubtitle()
  {
    // this report has no subtitle
  }

  @Override
  protected List<LabelRenderer<UserTotalsDTO>> getColumns()
  {
    List<LabelRenderer<UserTotalsDTO>> columns = Lists.newArrayList();

    columns.add(TotalsColumn.NAME.withLabelProvider(Guard.getLabelProvider()).withInactive(includeInactive).withNameDisplay(Guard.getNameDisplay()));

    columns.add(TotalsColumn.TOTAL_PARTICIPANTS);
    columns.add(TotalsColumn.TOTAL_COURSE_COMPLETIONS);

    columns.add(TotalsColumn.TRAINING_PROGRESS.withCriteria(Guard));
    columns.add(TotalsColumn.COMPLIANCE);

    return columns;
  }

}
