package com.lorlator.view.report;

import com.google.common.collect.Lists;
import com.lorlator.appl.CachedObject;
import com.lorlator.appl.progress.Column;
import com.lorlator.appl.progress.LabelFormatter;
import com.lorlator.appl.progress.ProgressContext;
import com.lorlator.appl.progress.ProgressLevel;
import com.lorlator.appl.progress.ProgressSource;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.dao.progress.ProgressItem;
import com.lorlator.util.Validate;
import com.lorlator.util.ReportCells;
import com.lorlator.view.ViewContext;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class LearnerReport extends ReportBase<ProgressItem> {

  private UserAccount learner;
  private ProgressLevel level;
  private String filter;
  private String userName;

  private final LearnerTotals totals;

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

  public LearnerReport(List<ProgressItem> learnerProgressList, ProgressContext ctx,
    ViewContext pgCtx, String filter, String userName, ProgressLevel level,
    ProgressSource progressSource, Map<String, CachedObject> categories, UserAccount learner,
    OutputStream out) {

    super(out, pgCtx, learnerProgressList, ctx, progressSource, categories);
    this.filter = filter;
    this.userName = userName;
    this.learner = learner;
    this.level = level;
    totals = new LearnerTotals(learnerProgressList, level, pgCtx.getContextManager().getSettings());
    rows = totals.build();
  }

  @Override
  protected void writeHeader() {

    header.addRow(
      ReportCells.cell(pageContext.getBundle().getString(LearnerReport.titleKey)),
      ReportCells.cell(pageContext.getContextManager().getNameFormatter().formatName(learner.getName())));
  }

  @Override
  protected void writeFooter() {

    if (Validate.isBlank(filter)) {
      super.writeFooter();
    }
  }

  @Override
  public List<LabelFormatter<ProgressItem>> getColumns() {

    final List<LabelFormatter<ProgressItem>> formatters = Lists.newArrayList();
    {
      formatters.add(Column.TITLE);
      if (progressSource.showOptionalColumn()) {
        formatters.add(new LearnerOptionalColumn(this));
      }
      formatters.add(new LearnerTotalsColumn(this));
    }
    {
      formatters.add(new LearnerUserColumn(this));
      formatters.add(Column.ENROLLED_ON);
      formatters.add(Column.COMPLETED_ON);
      formatters.add(Column.DEADLINE);
      formatters.add(Column.LAST_UPDATED_ON);
      if (level != ProgressLevel.LEAF) {
        formatters.add(Column.COMPLIANCE_STATUS);
      }
    }
    return formatters;
  }

  //
  // ---------- Accessors ----------
  //

  static LearnerTotals getTotals(LearnerReport r) { return r.totals; }
  static String getUserName(LearnerReport r) { return r.userName; }
}
