/*
 * Builds a catalog report for a course and passes it to the user session to run. generateReport
 * turns the catalog entry into an int to fetch the report spec, then compares the report key with
 * PATHWAY_REPORT_KEY to pick one of two builders. Both builders feed buildDocument and differ only
 * in the learning-type filter they pass. The data collection handed on is always a new, empty
 * list.
 */
package com.lorlator.appl.prerequisite;

import com.lorlator.report.Report;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.Course;
import com.lorlator.core.UserSession;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.MessageBundle;
import com.lorlator.view.catalog.ReportFactory;
import com.lorlator.view.catalog.ReportSpec;
import com.lorlator.format.TitleAndIdFormat;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/** PrerequisiteReport builds a catalog report titled with the item's
 *  title and id and hands it to the user session.
 *
 */
public class PrerequisiteReport {

  public static void generateReport(MessageBundle bundle, UserSession user, Course item, String catalogEntry, String reportKey) {
    // Integer.valueOf throws NumberFormatException when catalogEntry is null or not a decimal
    // integer, before any report is built.
    ReportSpec reportParams = ReportFactory.createSpec(bundle, Integer.valueOf(catalogEntry).intValue(), reportKey);
    List<String> data = new ArrayList<String>();
    // Calling equals on the constant makes a null reportKey take the unfiltered branch instead of
    // throwing.
    if (PATHWAY_REPORT_KEY.equals(reportKey)) {
      buildPathwayReport(user, reportParams, item.getTitle(), item.getId(), data);
    } else {
      buildReport(user, reportParams, item.getTitle(), item.getId(), data);
    }
  }

  private static void buildReport(UserSession user,
      ReportSpec reportSpec, String pathwayTitle, String pathwayId, Collection<String> data) {
    // An empty filter makes buildDocument skip setLearningTypes, so this report has no
    // learning-type restriction.
    buildDocument(user, reportSpec, pathwayTitle, pathwayId, data, new ArrayList<NavPage>());
  }

  private static void buildDocument(UserSession user, ReportSpec reportSpec, String pathwayTitle, String pathwayId,
      Collection<String> data, Collection<NavPage> filter) {
    Report report = new Report(reportSpec.getReportType());
    report.setColumns(reportSpec.getColumns());
    report.setSortOrder(reportSpec.getSortOrder());
    report.setGrouping(reportSpec.getGrouping());
    report.setShowHeader(true);
    // prepare is called once columns, sort order and grouping are in place and before the data is
    // set.
    report.prepare();
    report.setData(data);
    report.setShowFooter(true);
    report.setSortable(true);
    report.setExportable(true);
    if (filter != null && !filter.isEmpty()) {
      report.setLearningTypes(filter);
    }
    String formatTitle = TitleAndIdFormat.TITLE_FORMAT.format(new TitleAndId(pathwayTitle, pathwayId));
    // The formatted title and id replace {0} in the spec's title pattern, so a pattern
    // "Prerequisites for {0}" yields that text with the formatted title in place of the
    // placeholder.
    report.setTitle(MessageFormat.format(reportSpec.getTitlePattern(), formatTitle));
    user.runReport(report, reportSpec.getReportType());
  }

  private static void buildPathwayReport(UserSession user, ReportSpec reportSpec, String pathwayTitle, String pathwayId,
      Collection<String> data) {
    // Restricts the report to the single NavPage.homePage learning type.
    buildDocument(user, reportSpec, pathwayTitle, pathwayId, data, Arrays.asList(NavPage.homePage));
  }

  /** Report key that selects the report filtered by learning type. */
  private static final String PATHWAY_REPORT_KEY;

  static {
    char[] chars = "".toCharArray();
    int index = 0;
    // XOR-decodes the key in place
    do {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 107;
          break;
        case 1:
          mask = 131;
          break;
        case 2:
          mask = 167;
          break;
        case 3:
          mask = 56;
          break;
        case 4:
          mask = 49;
          break;
        case 5:
          mask = 150;
          break;
        default:
          mask = 34;
          break;
      }
      chars[index] = (char) (chars[index] ^ (169 ^ mask));
      index++;
    } while (index < chars.length);
    PATHWAY_REPORT_KEY = new String(chars).intern();
  }
}
