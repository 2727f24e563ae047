package com.lorlator.view.report;

import com.google.common.collect.Lists;
import com.lorlator.appl.CachedObject;
import com.lorlator.appl.progress.LabelFormatter;
import com.lorlator.appl.progress.ProgressContext;
import com.lorlator.appl.progress.ProgressSource;
import com.lorlator.appl.progress.SummaryColumn;
import com.lorlator.dao.progress.ScoreTally;
import com.lorlator.view.ViewContext;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CourseSummaryReport extends ReportBase<ScoreTally> {

  private boolean withLinks;

  public CourseSummaryReport(List<ScoreTally> tallies, ProgressContext ctx,
    ViewContext pgCtx, ProgressSource progressSource, Map<String, CachedObject> categories,
    boolean withLinks, boolean byModule, OutputStream out) {

    super(out, pgCtx, tallies, ctx, progressSource, categories);
    this.withLinks = withLinks;
    if (byModule) {
      for (Iterator<ScoreTally> i = tallies.iterator(); i.hasNext(); ) {
        i.next().rollBack();
      }
    }
  }

  @Override
  protected void writeHeader() {
    /*
     * This report has no header rows.
     */
  }

  @Override
  protected List<LabelFormatter<ScoreTally>> getColumns() {

    final List<LabelFormatter<ScoreTally>> formatters = Lists.newArrayList();
    formatters.add(SummaryColumn.NAME.withLabeler(progressSource.getLabeler())
      .withLinks(withLinks)
      .withNameOption(progressSource.getNameOption()));
    formatters.add(SummaryColumn.TOTAL_PARTICIPANTS);
    formatters.add(SummaryColumn.TOTAL_COURSE_COMPLETIONS);
    formatters.add(SummaryColumn.TRAINING_PROGRESS.withSource(progressSource));
    formatters.add(SummaryColumn.COMPLIANCE);
    return formatters;
  }
}
