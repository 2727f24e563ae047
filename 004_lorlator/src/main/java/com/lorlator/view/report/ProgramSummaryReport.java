/*
 * Writes a program summary: one row per module progress entry, optionally preceded by a title row
 * naming the program chosen by groupKey. The column set varies with the scope's enrollment mode
 * and item scope. The map of enrollments by key given to the constructor is read only through
 * getItemsByKey.
 */
package com.lorlator.view.report;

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

import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ProgramSummaryReport extends ReportBase<ModuleProgress> {

  /**
   * Key looked up in the scope's programs map to find the program named in the title row.
   */
  private String groupKey;
  /**
   * When true, writeTitle writes nothing.
   */
  private boolean hideTitle;
  private final Map<String, Collection<com.lorlator.dao.enrollment2.Enrollment>> itemsByKey;

  /**
   * Bundle key whose text labels the first title cell.
   */
  private static final String titleKey;

  static {
    // The bundle key is stored encoded and decoded once here.
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 171;
          break;
        case 1:
          mask = 223;
          break;
        case 2:
          mask = 253;
          break;
        case 3:
          mask = 57;
          break;
        case 4:
          mask = 30;
          break;
        case 5:
          mask = 97;
          break;
        default:
          mask = 25;
          break;
      }
      chars[i] = (char) (chars[i] ^ (193 ^ mask));
    }
    titleKey = new String(chars).intern();
  }

  public ProgramSummaryReport(List<ModuleProgress> programSummaries, String groupKey,
    MatchContext ctx, ViewContext pgCtx, ProgressStats progressSource,
    Map<String, Enrollment> categories, boolean hideTitle,
    Map<String, Collection<com.lorlator.dao.enrollment2.Enrollment>> itemsByKey, OutputStream out) {

    super(out, pgCtx, programSummaries, ctx, progressSource, categories);
    this.groupKey = groupKey;
    this.hideTitle = hideTitle;
    this.itemsByKey = itemsByKey;
  }

  @Override
  protected void writeTitle() {

    if (!hideTitle) {
      // The second cell formats whatever scope.getPrograms() maps groupKey to, using the context's
      // name formatter; a key missing from that map passes null to the item formatter.
      writer.addRow(
        CellFactory.create(viewContext.getBundle().getString(ProgramSummaryReport.titleKey)),
        CellFactory.create(scope.getItemFormatter().format(
          scope.getPrograms().get(groupKey),
          viewContext.getContextManager().getNameFormatter())));
    }
  }

  @Override
  protected List<ValueRenderer<ModuleProgress>> createColumns() {

    List<ValueRenderer<ModuleProgress>> formatters = Lists.newArrayList();
    {
      formatters.add(ProgramColumns.NAME);
      // The module column is added for every enrollment mode except ALL.
      if (scope.getEnrollmentMode() != EnrollmentMode.ALL) {
        formatters.add(new ModuleColumn(this));
      }
      formatters.add(ProgramColumns.LAST_UPDATED_ON);
      // Module completion totals appear only for the PROGRAMS item scope; for example, mode ALL
      // with another item scope gives four columns, and a non-ALL mode with PROGRAMS gives six.
      if (scope.getItemScope() == ItemScope.PROGRAMS) {
        formatters.add(ProgramColumns.TOTAL_MODULE_COMPLETION);
      }
    }
    // The two compliance columns always come last, and the compliance column is bound to this
    // report's scope.
    formatters.add(ProgramColumns.COMPLIANCE.forScope(scope));
    formatters.add(ProgramColumns.COMPLIANCE_STATUS);
    return formatters;
  }

  /**
   * Static package-private getter that exposes the map passed to the constructor to other classes
   * in this package.
   */
  static Map getItemsByKey(ProgramSummaryReport report) {
    return report.itemsByKey;
  }
}
