/*
 * Builds a report of one learner's enrollments: a title row with a bundle label and the learner's
 * formatted name, then the inherited body, but only while no filter is set. The constructor also
 * runs a SummaryBuilder over the same list and level and stores its result in summary. Which
 * columns appear depends on the scope and the node level. Static package-private getters expose
 * the totals and user name to other classes in this package.
 */
package com.lorlator.view.report;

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

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class LearnerReport extends ReportBase<com.lorlator.dao.enrollment2.Enrollment> {

  private User learner;
  private NodeKind level;
  private String filter;
  private String userName;

  /**
   * Built once in the constructor from the enrollment list, the level and the context settings;
   * its build result becomes summary.
   */
  private final SummaryBuilder totals;

  /**
   * Bundle key whose text labels the first cell of the title row.
   */
  private static final String titleKey;

  static {
    // The bundle key is stored encoded and decoded once here.
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 255;
          break;
        case 1:
          mask = 127;
          break;
        case 2:
          mask = 202;
          break;
        case 3:
          mask = 64;
          break;
        case 4:
          mask = 125;
          break;
        case 5:
          mask = 11;
          break;
        default:
          mask = 45;
          break;
      }
      chars[i] = (char) (chars[i] ^ (127 ^ mask));
    }
    titleKey = new String(chars).intern();
  }

  public LearnerReport(List<com.lorlator.dao.enrollment2.Enrollment> learnerProgressList, MatchContext ctx,
    ViewContext pgCtx, String filter, String userName, NodeKind level,
    ProgressStats progressSource, Map<String, Enrollment> categories, User learner,
    OutputStream out) {

    super(out, pgCtx, learnerProgressList, ctx, progressSource, categories);
    this.filter = filter;
    this.userName = userName;
    this.learner = learner;
    this.level = level;
    // Requires pgCtx to supply a context manager with settings; the summary is computed here,
    // before anything is written.
    totals = new SummaryBuilder(learnerProgressList, level, pgCtx.getContextManager().getSettings());
    summary = totals.build();
  }

  @Override
  protected void writeTitle() {

    // Two cells: the bundle label, then the learner's name through the context's name formatter,
    // so learner must be non-null by the time the title is written.
    writer.addRow(
      CellFactory.create(viewContext.getBundle().getString(LearnerReport.titleKey)),
      CellFactory.create(viewContext.getContextManager().getNameFormatter().formatName(learner.getName())));
  }

  @Override
  protected void writeBody() {

    // A blank filter writes the inherited body; for any non-blank filter this override writes no
    // body rows at all.
    if (Validate.isBlank(filter)) {
      super.writeBody();
    }
  }

  @Override
  public List<ValueRenderer<com.lorlator.dao.enrollment2.Enrollment>> createColumns() {

    final List<ValueRenderer<com.lorlator.dao.enrollment2.Enrollment>> formatters = Lists.newArrayList();
    {
      formatters.add(EnrollmentColumns.TITLE);
      // The progress column depends only on the scope, so the count is seven or eight before the
      // level check.
      if (scope.showsProgress()) {
        formatters.add(new ProgressColumn(this));
      }
      formatters.add(new EnrolledColumn(this));
    }
    {
      formatters.add(new CompletionColumn(this));
      formatters.add(EnrollmentColumns.ENROLLED_ON);
      formatters.add(EnrollmentColumns.COMPLETED_ON);
      formatters.add(EnrollmentColumns.DEADLINE);
      formatters.add(EnrollmentColumns.LAST_UPDATED_ON);
      // Compliance status is dropped only at the LEAF level; for example, progress shown at LEAF
      // gives eight columns, and progress shown at any other level gives nine.
      if (level != NodeKind.LEAF) {
        formatters.add(EnrollmentColumns.COMPLIANCE_STATUS);
      }
    }
    return formatters;
  }

  //
  // ---------- Accessors ----------
  //

  static SummaryBuilder getTotals(LearnerReport r) { return r.totals; }
  /**
   * Static getters let other classes in this package read these private fields from a given
   * report.
   */
  static String getUserName(LearnerReport r) { return r.userName; }
}
