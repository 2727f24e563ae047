/*
 * Produces a per-course summary with no title row, one row per score tally and five columns: name,
 * participants, completions, training progress and compliance. The constructor hands the tallies
 * and contexts to ReportBase. When the report is grouped by module, it then calls rollBack on
 * every tally.
 */
package com.lorlator.view.report;

import com.google.common.collect.Lists;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.enrollment3.CourseColumns;
import com.lorlator.appl.enrollment3.MatchContext;
import com.lorlator.appl.enrollment3.ProgressStats;
import com.lorlator.appl.enrollment3.ValueRenderer;
import com.lorlator.dao.progress.ScoreTally;
import com.lorlator.view.ViewContext;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CourseSummaryReport extends ReportBase<ScoreTally> {

  /**
   * Passed to the name column's withIncludeAll in createColumns.
   */
  private boolean withLinks;

  public CourseSummaryReport(List<ScoreTally> tallies, MatchContext ctx,
    ViewContext pgCtx, ProgressStats progressSource, Map<String, Enrollment> categories,
    boolean withLinks, boolean byModule, OutputStream out) {

    super(out, pgCtx, tallies, ctx, progressSource, categories);
    this.withLinks = withLinks;
    // Runs after the super call, on each tally of the same list passed to ReportBase; with
    // byModule false the tallies stay as given.
    if (byModule) {
      for (Iterator<ScoreTally> i = tallies.iterator(); i.hasNext(); ) {
        i.next().rollBack();
      }
    }
  }

  /**
   * Left empty on purpose, so output starts without any header row.
   */
  @Override
  protected void writeTitle() {
    /*
     * This report has no header rows.
     */
  }

  @Override
  protected List<ValueRenderer<ScoreTally>> createColumns() {

    final List<ValueRenderer<ScoreTally>> formatters = Lists.newArrayList();
    // Only the name column is configured: it takes the scope's item formatter and display options,
    // and withLinks sets its include-all option.
    formatters.add(CourseColumns.NAME.withFormatter(scope.getItemFormatter())
      .withIncludeAll(withLinks)
      .withDisplayOptions(scope.getDisplayOptions()));
    formatters.add(CourseColumns.TOTAL_PARTICIPANTS);
    formatters.add(CourseColumns.TOTAL_COURSE_COMPLETIONS);
    formatters.add(CourseColumns.TRAINING_PROGRESS.forScope(scope));
    formatters.add(CourseColumns.COMPLIANCE);
    return formatters;
  }
}
