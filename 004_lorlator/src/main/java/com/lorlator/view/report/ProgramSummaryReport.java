package com.lorlator.view.report;

import com.google.common.collect.Lists;
import com.lorlator.appl.CachedObject;
import com.lorlator.appl.progress.GroupColumn;
import com.lorlator.appl.progress.Hierarchy;
import com.lorlator.appl.progress.LabelFormatter;
import com.lorlator.appl.progress.ProgressContext;
import com.lorlator.appl.progress.ProgressSource;
import com.lorlator.appl.usersync.ItemType;
import com.lorlator.appl.usersync.SyncScope;
import com.lorlator.dao.progress.ProgressItem;
import com.lorlator.dao.progress.ProgressNode;
import com.lorlator.util.ReportCells;
import com.lorlator.view.ViewContext;

import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ProgramSummaryReport extends ReportBase<ProgressNode> {

  private String groupKey;
  private boolean hideTitle;
  private final Map<String, Collection<ProgressItem>> itemsByKey;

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

  public ProgramSummaryReport(List<ProgressNode> programSummaries, String groupKey,
    ProgressContext ctx, ViewContext pgCtx, ProgressSource progressSource,
    Map<String, CachedObject> categories, boolean hideTitle,
    Map<String, Collection<ProgressItem>> itemsByKey, OutputStream out) {

    super(out, pgCtx, programSummaries, ctx, progressSource, categories);
    this.groupKey = groupKey;
    this.hideTitle = hideTitle;
    this.itemsByKey = itemsByKey;
  }

  @Override
  protected void writeHeader() {

    if (!hideTitle) {
      header.addRow(
        ReportCells.cell(pageContext.getBundle().getString(ProgramSummaryReport.titleKey)),
        ReportCells.cell(progressSource.getLabeler().label(
          (Hierarchy) progressSource.getHierarchies().get(groupKey),
          pageContext.getContextManager().getNameFormatter())));
    }
  }

  @Override
  protected List<LabelFormatter<ProgressNode>> getColumns() {

    List<LabelFormatter<ProgressNode>> formatters = Lists.newArrayList();
    {
      formatters.add(GroupColumn.NAME);
      if (progressSource.getScope() != SyncScope.ALL) {
        formatters.add(new ProgramScopeColumn(this));
      }
      formatters.add(GroupColumn.LAST_UPDATED_ON);
      if (progressSource.getItemType() == ItemType.PROGRAMS) {
        formatters.add(GroupColumn.TOTAL_MODULE_COMPLETION);
      }
    }
    formatters.add(GroupColumn.COMPLIANCE.withSource(progressSource));
    formatters.add(GroupColumn.COMPLIANCE_STATUS);
    return formatters;
  }

  static Map getItemsByKey(ProgramSummaryReport report) {
    return report.itemsByKey;
  }
}
