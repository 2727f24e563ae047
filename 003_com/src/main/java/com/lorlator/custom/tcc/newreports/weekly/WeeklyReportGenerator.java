/*
 * Builds a weekly ratio report and streams it through the OutputFormatter given to the
 * constructor. It has rows per primary attribute value, per primary and secondary value pair, and
 * per organization at levels 2, 3 and 4. generate reads the request options and derives the
 * organization filter from access rights. It sorts the covered organizations into per-level key
 * sets, picks up to 13 week columns, writes the header and then writes nested rows. The weekly
 * cells of each row come from a fillRatios method, which runs the query built by the matching
 * build method once per week column. A static mode read from WeeklyTrendReportGenerator changes
 * loop limits, fallback cells and zero-target handling, and literal strings, SQL fragments and
 * bundle keys all come from decode over a table filled in the static block.
 */
package com.lorlator.custom.tcc.newreports.weekly;

import com.mockobjects.servlet.MockHttpServletRequest;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.organization.Organization3;
import com.lorlator.appl.permission.rule.RuleGroup;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.report.wizard.criteria.UserAttr;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RoleManager;
import com.lorlator.core.UserSession;
import com.lorlator.custom.tcc.calc.ReportCalculator;
import com.lorlator.db.DatabaseType;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.SchedulerContext;
import com.lorlator.newreports.Utility;
import com.lorlator.util.EKPDate;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * generate overwrites the per-run fields on each call, and the fill and build methods read
 * orgFilter from them, so those helpers only make sense after generate has set the filter for the
 * current run.
 */
public class WeeklyReportGenerator implements ReportGenerator {

  /**
   * Receives calls in a fixed order within one generate call: startReport with the header,
   * optionally writeCriteria, then startRows, one writeRow per written row, and finally endReport.
   */
  private final OutputFormatter formatter;

  /**
   * The formatter is the only collaborator passed in; everything else comes from the ReportContext
   * given to generate.
   */
  public WeeklyReportGenerator(OutputFormatter formatter) {
    this.formatter = formatter;
  }

  /**
   * Turns raw attribute keys into display cells through db2CellValue; the number and rule group
   * tie each to its user attribute, and setupDisplayValue runs in generate only when that
   * attribute's setting is enabled.
   */
  private final UserAttr attr4 = new UserAttr(4, RuleGroup.USER_ATTRIBUTE_4);
  private final UserAttr attr8 = new UserAttr(8, RuleGroup.USER_ATTRIBUTE_8);


  /**
   * selectedKeys holds the organizations chosen in the options, and resultKeys the organizations
   * the report finally covers after the full-access fallback in generate.
   */
  private Set<String> selectedKeys;
  private Set<String> resultKeys;
  /**
   * After generate has run, orgFilter is the set whose values the build methods turn into IN lists
   * and the fill methods bind; both must see the same set, or the placeholder count will not
   * match.
   */
  private Set<String> orgFilter;
  /**
   * primaryKeys and secondaryKeys drive the two outer row loops; when the request gives none,
   * generate loads every attribute 4 or attribute 8 value instead.
   */
  private Set<String> primaryKeys;
  private Set<String> secondaryKeys;
  /**
   * Caps the number of week columns; yearsAndWeeks in generate is sized to the same 13 entries.
   */
  private final int maxWeeks = 13;
  /**
   * Taken once when the instance is built, so every calculateRatio call made by this instance gets
   * the same instant, even across several generate calls.
   */
  private final Timestamp now = EKPDate.now();
  /**
   * year starts as the requested year and is advanced by the week loop, so after that loop it
   * holds the year reached by the last step rather than the requested one.
   */
  private int year = 0;
  private int week = 0;

  @Override
  public void generate(ReportContext reportContext) throws SQLException, ReportWizardException {
    // The bundle supplies the header labels and marker texts, the connection serves every query,
    // and the request supplies the option parameters.
    final ResourceBundle appl = reportContext.getResourceBundle();
    final Connection conn = reportContext.getConnection();
    final HttpServletRequest req = reportContext.getRequest();
    Calendar todayCalendar = reportContext.getCalendar().get();
    final ContextManager ctx = reportContext.getAppContext();
    // Monday as first day with at least four days in week 1 gives ISO-8601 week numbering; it must
    // be set before WEEK_OF_YEAR is read below.
    todayCalendar.setFirstDayOfWeek(Calendar.MONDAY);
    todayCalendar.setMinimalDaysInFirstWeek(4);

    int todaysYear = todayCalendar.get(Calendar.YEAR);
    int todaysWeek = todayCalendar.get(Calendar.WEEK_OF_YEAR);

    List<String> fieldNames = new ArrayList<>();
    int i;
    // Zero is the normal path; any other value makes most loops stop after their first element,
    // adds marker cells and changes the fallback rules further down.
    int Group = WeeklyTrendReportGenerator.getMode();
    // Row 0 holds week numbers and row 1 the matching years, one column per week column; only the
    // first k columns get filled.
    int[][] yearsAndWeeks = new int[2][13];
    
    List<Organization3> orgLevel1 = new ArrayList<>();
    List<Organization3> orgLevel2 = new ArrayList<>();
    List<Organization3> orgLevel3 = new ArrayList<>();
    Set<String> orgLevel1Keys = new HashSet<String>();
    Set<String> orgLevel2Keys = new HashSet<String>();
    Set<String> orgLevel3Keys = new HashSet<String>();
    Set<String> orgLevel4Keys = new HashSet<String>();
    // index is the next free cell in the row being built; k counts the week columns filled by the
    // week loop and sizes every later week iteration.
    int index = 0;
    int index2 = 0;
    int k = 0;
    int j = 0;
    Organization3 org;

    // Display values are set up only for enabled attributes, before any row calls db2CellValue.
    if (reportContext.getAppContext().getSettings().getUserAttribute4Setting().isEnabled())
      this.attr4.setupDisplayValue(reportContext.getAppContext(), conn);
    if (reportContext.getAppContext().getSettings().getUserAttribute8Setting().isEnabled())
      this.attr8.setupDisplayValue(reportContext.getAppContext(), conn);


    // get the report period parameters
    this.selectedKeys = ReportOptionsKey.SELECTED_ORGANIZATIONS.getValues(reportContext);
    // orgFilter first holds the group filter from the request; requestedFilter keeps it below
    // while the field is replaced by the access-based filter.
    this.orgFilter = Utility.getParameterValues(ReportOptionsKey.GROUP_FILTER.toString(), req);
    // Empty sets here are replaced later by all attribute values from ReportCalculator.
    this.primaryKeys = Utility.getParameterValues(com.lorlator.newreports.reportOptionsKey.UserAttr.ATTRIBUTE_4.toString(), req);
    this.secondaryKeys = Utility.getParameterValues(com.lorlator.newreports.reportOptionsKey.UserAttr.ATTRIBUTE_8.toString(), req);
    // An empty year parameter falls back to the current calendar year; any other value must parse
    // with Integer.valueOf or generate throws.
    String yearStr = Utility.getParameter(ReportOptionsKey.YEAR.toString(), req);
    if (yearStr == "") {
      yearStr = todaysYear + "";
    } else {
      yearStr = Utility.getParameter(ReportOptionsKey.YEAR.toString(), req);
    }
    this.year = Integer.valueOf(yearStr);

    // The week parameter has no fallback, so it must hold a number for Integer.valueOf to succeed.
    String weekStr = Utility.getParameter(ReportOptionsKey.WEEK.toString(), req);
    if (weekStr == "") {
      weekStr = "";
    } else {
      weekStr = Utility.getParameter(ReportOptionsKey.WEEK.toString(), req);
    }
    this.week = Integer.valueOf(weekStr);

    // Saved before orgFilter is reassigned, so the narrowing step below can still see what the
    // request asked for.
    final Set<String> requestedFilter = this.orgFilter;
    // the org filter follows access rights: a scheduled request uses the report
    // user's access rights, an interactive one the current session.
      if (reportContext instanceof SchedulerContext || req instanceof MockHttpServletRequest) {
        // Scheduled runs and mock requests build a UserSession from the report user's own group
        // rules and access rights, and the filter is computed from that session.
        RoleManager rolemgr = ctx.getRoleManager();
        Set grouprules = reportContext.getUser().getGroupRules();
        AccessRights rights = rolemgr.getAccessRights(reportContext.getUser().getId(), grouprules);
        UserSession session = new UserSession(reportContext.getUser(), rights, true, ctx.getConfiguration().getSessionSetting());
        this.orgFilter = ReportCalculator.getOrganizationFilter(conn, session);

        // In a nonzero mode a message is shown and the filter is recomputed from the request's
        // session, replacing the one just built.
        if (Group != 0){
          ViewContext.message(decode(29052, 31542));
          this.orgFilter = ReportCalculator.getOrganizationFilter(conn, ctx.getSession(req));
        }
      }
      else
        this.orgFilter = ReportCalculator.getOrganizationFilter(conn, ctx.getSession(req));

    // a requested org filter is limited to the organizations allowed above
    if (requestedFilter != null && !requestedFilter.isEmpty()) {
      // A null allowed set leaves the requested filter unchanged; otherwise only keys in both sets
      // remain, for example requested {A, B} and allowed {B, C} give {B}.
      if (this.orgFilter == null) {
        this.orgFilter = requestedFilter;
      } else {
        Set<String> narrowed = new HashSet<String>(requestedFilter);
        narrowed.retainAll(this.orgFilter);
        this.orgFilter = narrowed;
      }
    }

    // without a usable selection, take every organization the user can access
    this.resultKeys = new HashSet<String>();
    // The full-access case applies when the selection is null, empty or contains a particular
    // string from the table; it then takes every accessible organization plus any unassigned keys.
    if (selectedKeys == null || selectedKeys.isEmpty() || selectedKeys.contains(decode(29007, -443))) {
      this.resultKeys.addAll(reportContext.getUser().getAccessibleOrganizations(reportContext.getAppContext(), conn, reportContext.getAppContext().getRoleManager()));
      Set<String> unassignedKeys = ReportCalculator.getUnassignedKeys(reportContext.getReportSettings(), conn);
      if (unassignedKeys != null && !unassignedKeys.isEmpty())
        this.resultKeys.addAll(unassignedKeys);
      // In a nonzero mode the selected keys are added on top of the accessible ones.
      if (Group != 0){
        this.resultKeys.addAll(selectedKeys);
      }
    }
    else
      this.resultKeys.addAll(selectedKeys);

    // Sorts each covered organization by level; levels 1 to 3 also keep the Organization3 objects
    // for the descendant lookup below, level 4 only its key.
    for (String sKey : resultKeys) {
      org = ctx.getOrganizationManager().find(conn, sKey);
      if (org.getLevel(ctx, conn) == 1) {
        orgLevel1Keys.add(org.getKey());
        orgLevel1.add(org);
      }
      if (org.getLevel(ctx, conn) == 2) {
        orgLevel2Keys.add(org.getKey());
        orgLevel2.add(org);
      }
      if (org.getLevel(ctx, conn) == 3) {
        orgLevel3Keys.add(org.getKey());
        orgLevel3.add(org);
      }
      if (org.getLevel(ctx, conn) == 4)
        orgLevel4Keys.add(org.getKey());
      // In a nonzero mode only the first result key is sorted.
      if (Group != 0) {
        break;
      }
    }
    // Descendants of the selected level 1 to 3 organizations feed the lower-level key sets, so
    // choosing a level-1 organization brings in its level 2, 3 and 4 organizations.
    List<Organization3> orgSub2Levels = Organization3.getDescendants(orgLevel1, ctx, conn);
    List<Organization3> orgSub3Levels = Organization3.getDescendants(orgLevel2, ctx, conn);
    List<Organization3> orgSub4Levels = Organization3.getDescendants(orgLevel3, ctx, conn);

    // Each descendant is added to the key set of its own level, whatever the level of the
    // organization it came from.
    for (Organization3 sub2Key : orgSub2Levels) {
      if (sub2Key.getLevel(ctx, conn) == 2)
        orgLevel2Keys.add(sub2Key.getKey());
      if (sub2Key.getLevel(ctx, conn) == 3)
        orgLevel3Keys.add(sub2Key.getKey());
      if (sub2Key.getLevel(ctx, conn) == 4)
        orgLevel4Keys.add(sub2Key.getKey());
      if (Group != 0) {
        break;
      }
    }
    for (Organization3 sub3Key : orgSub3Levels) {
      if (sub3Key.getLevel(ctx, conn) == 3)
        orgLevel3Keys.add(sub3Key.getKey());
      if (sub3Key.getLevel(ctx, conn) == 4)
        orgLevel4Keys.add(sub3Key.getKey());
      if (Group != 0) {
        break;
      }
    }
    for (Organization3 sub4Key : orgSub4Levels) {
      if (sub4Key.getLevel(ctx, conn) == 4)
        orgLevel4Keys.add(sub4Key.getKey());
      if (Group != 0) {
        break;
      }
    }

    // A second pass adds the ancestors of selected level-3 and level-4 organizations, so their
    // parents get rows and the nested parent-key checks below can reach them.
    for (String sKey : resultKeys) {
      org = ctx.getOrganizationManager().find(conn, sKey);

      Organization3 parentLevel2 = null;
      Organization3 parentLevel3 = null;

      // A level-3 organization brings its level-2 ancestor, and a level-4 organization brings both
      // its level-3 and level-2 ancestors.
      if (org.getLevel(ctx, conn) == 3) {
        parentLevel2 = org.getAncestor(ctx, conn, 2);

      }
      if (org.getLevel(ctx, conn) == 4) {
        parentLevel3 = org.getAncestor(ctx, conn, 3);
        parentLevel2 = org.getAncestor(ctx, conn, 2);

      }


      if ((parentLevel2 != null) && (!orgLevel2Keys.contains(parentLevel2.getKey()))) {
        orgLevel2Keys.add(parentLevel2.getKey());
      }
      if ((parentLevel3 != null) && (!orgLevel3Keys.contains(parentLevel3.getKey()))) {
        orgLevel3Keys.add(parentLevel3.getKey());
      }
      if (Group != 0) {
          break;
      }
    }

    // set up legends and weeks of the year and number
    fieldNames.add(appl.getString(decode(28995, -19556)));
    // The first six header columns are fixed labels read from the bundle with keys taken from the
    // table.
    String column1Label = appl.getString(decode(29001, -11110));
    fieldNames.add(column1Label);
    String column2Label = appl.getString(decode(29021, -11477));

    fieldNames.add(column2Label);
    fieldNames.add(appl.getString(decode(29055, 21897)));
    fieldNames.add(appl.getString(decode(29038, 15057)));
    fieldNames.add(appl.getString(decode(29022, 32374)));

    // Starting at the requested week, each step records the week and year and moves on by four
    // weeks; after week 52 it wraps to week 4 of the next year, so week 44 of year Y gives 44, 48,
    // 52, then 4 and 8 of Y+1.
    j = week;
    for (i = 0; i < maxWeeks; i++) {
      // in the current year, stop at weeks after this one unless it is December
      if (j > todaysWeek && year == todaysYear && todayCalendar.get(Calendar.MONTH) != Calendar.DECEMBER)
        break;
      // In mode zero the loop also stops once the year moves past the current one.
      if (k > 13 || (year > todaysYear) && Group == 0)
        break;
      yearsAndWeeks[0][i] = j;
      yearsAndWeeks[1][i] = year;
      // In a nonzero mode every step wraps to week 4 of the next year, and the loop breaks after
      // the first column anyway.
      if (j == 52 || Group != 0) { // end of this year and onto next one
        j = 4;
        year++;
      }
      else
        j += 4;
      k++;
      if (Group != 0){
        break;
      }
    }
    
    // Week labels are added newest first, from column k-1 down to 0, which is the order every fill
    // method uses for its cells; each label is the bundle text for a table prefix plus the week
    // number, followed by a table separator and the year.
    for (index2 = k - 1; index2 >= 0; index2--) {
      fieldNames.add(appl.getString(decode(29023, -14236) + yearsAndWeeks[0][index2]) + decode(29006, 5002) + yearsAndWeeks[1][index2] + "");
      if (Group != 0)
        break;
    }

    // The header array fixes the column count, and every row array below is allocated with this
    // length.
    final String[] header = fieldNames.toArray(new String[fieldNames.size()]);
    this.formatter.startReport(appl.getString(decode(29017, 20489)), appl.getString(decode(29049, 4001)), header);

    // Criteria are written only when an application context exists, before startRows.
    if (reportContext.getAppContext() != null)
      this.formatter.writeCriteria(reportContext.getCriteriaDescription(decode(29016, -23319)));

    this.formatter.startRows();

    Double s1 = null;
    Double s2 = null;
    Double RatioNum;
    
    // With no attribute values in the request, every value from the database is used, so the loops
    // below cover them all.
    if(primaryKeys == null || primaryKeys.isEmpty())
      primaryKeys = ReportCalculator.getAttribute4Values(conn);
    
    if(secondaryKeys == null || secondaryKeys.isEmpty())
      secondaryKeys = ReportCalculator.getAttribute8Values(conn);

    // Each primary value gets one summary row, and its pair and organization rows follow it.
    for (String sKey : primaryKeys) {
      CellValue[] row4 = new CellValue[header.length];
      // foundData4 checks for current data; the row is still written when only weekly data exists
      // in the chosen week columns.
      boolean foundData4 = ReportCalculator.hasData(sKey, null, null, 0, orgFilter, conn);

      if (foundData4 || ReportCalculator.hasWeeklyData(sKey, null, null, 0, yearsAndWeeks, k, orgFilter, conn)) {
        // In mode zero a primary value with no data in any level-4 organization is skipped
        // entirely, including its pair rows.
        if (!ReportCalculator.hasDataInAny(sKey, null, orgLevel4Keys, 4, orgFilter, conn) && Group == 0)
          continue;
        index = 0;
        RatioNum = 0.0;

        // Cell 0 shows the primary value and cells 1 to 4 stay blank, because the summary row has
        // no secondary value or organization names.
        row4[index++] = attr4.db2CellValue(sKey, appl.getLocale(), reportContext.getDisplayContext());

        row4[index++] = CellFactory.text("");
        row4[index++] = CellFactory.text("");
        row4[index++] = CellFactory.text("");
        row4[index++] = CellFactory.text("");

        // The overall ratio is rounded to a whole number for display, so 82.6 appears as 83.
        if (foundData4) {
          s1 = ReportCalculator.calculateRatio(conn, RatioNum, ReportCalculator.getRatioCalculation(true, false, false, false, false, orgFilter, conn), sKey, null, null, null, null, orgFilter, now);
          row4[index++] = CellFactory.text((int) Math.round(s1.doubleValue()) + "");

        }
        // Without current data, or in a nonzero mode, a marker text from the table fills the next
        // cell.
        if (!foundData4 || Group != 0) {
          row4[index++] = CellFactory.text(decode(29025, -3344));
        }
        // Appends the weekly ratio cells and returns the next free index.
        index = fillRatiosForOne(conn, yearsAndWeeks, k, index, sKey, row4);

        this.formatter.writeRow(row4);

      }

      // Each secondary value gives a pair row; row8 is the same array object as row4, and its
      // cells are refilled from index 0 before writeRow.
      for (String dKey : secondaryKeys) {
        CellValue[] row8 = row4;
        boolean foundData8 = ReportCalculator.hasData(sKey, dKey, null, 0, orgFilter, conn);
        if (foundData8 || ReportCalculator.hasWeeklyData(sKey, dKey, null, 0, yearsAndWeeks, k, orgFilter, conn)) {
          // As for primary rows, mode zero skips a pair that has no data in any level-4
          // organization.
          if (!ReportCalculator.hasDataInAny(sKey, dKey, orgLevel4Keys, 4, orgFilter, conn) && Group == 0)
            continue;

          index = 0;
          RatioNum = 0.0;

          // The pair row shows both attribute values, with the three organization columns left
          // blank.
          row8[index++] = attr4.db2CellValue(sKey, appl.getLocale(), reportContext.getDisplayContext());
          row8[index++] = attr8.db2CellValue(dKey, appl.getLocale(), reportContext.getDisplayContext());

          row8[index++] = CellFactory.text("");
          row8[index++] = CellFactory.text("");
          row8[index++] = CellFactory.text("");
          if (foundData8) {
            // The ratio calculation flags switch on the secondary key in addition to the primary
            // key.
            s2 = ReportCalculator.calculateRatio(conn, RatioNum, ReportCalculator.getRatioCalculation(true, true, false, false, false, orgFilter, conn), sKey, dKey, null, null, null, orgFilter, now);
            row8[index++] = CellFactory.text((int) Math.round(s2.doubleValue()) + "");
          }
          if (!foundData8 || Group != 0) {
            row8[index++] = CellFactory.text(decode(29025, -3344));
          }
          index = fillRatiosForPairs(conn, yearsAndWeeks, k, index, sKey, row8, dKey);

          this.formatter.writeRow(row8);
        }
          // Level-2 rows are tried for every level-2 key under each pair, whether or not the pair
          // row itself was written.
          for (String oLKey2 : orgLevel2Keys) {
            org = ctx.getOrganizationManager().find(conn, oLKey2);
            CellValue[] rowOL2 = row4;
            boolean foundDataOL2 = ReportCalculator.hasData(sKey, dKey, oLKey2, 2, orgFilter, conn);

            if (foundDataOL2  || ReportCalculator.hasWeeklyData(sKey, dKey, oLKey2, 2, yearsAndWeeks, k, orgFilter, conn)) {

              index = 0;
              RatioNum = 0.0;

              rowOL2[index++] = attr4.db2CellValue(sKey, appl.getLocale(), reportContext.getDisplayContext());
              rowOL2[index++] = attr8.db2CellValue(dKey, appl.getLocale(), reportContext.getDisplayContext());
              // Column 2 carries the level-2 name; the level-3 and level-4 columns stay blank on
              // this row.
              rowOL2[index++] = CellFactory.text(org.getName());
              rowOL2[index++] = CellFactory.text("");
              rowOL2[index++] = CellFactory.text("");

                if (foundDataOL2) {
                  // The flags now add the level-2 key, and oLKey2 is passed as the organization
                  // argument.
                  s2 = ReportCalculator.calculateRatio(conn, RatioNum, ReportCalculator.getRatioCalculation(true, true, true, false, false, orgFilter, conn), sKey, dKey, oLKey2, null, null, orgFilter, now);
                  rowOL2[index++] = CellFactory.text((int) Math.round(s2.doubleValue()) + "");
                }
                if (!foundDataOL2 || Group != 0) {
                  rowOL2[index++] = CellFactory.text(decode(29025, -3344));
                }

              // Weekly cells for a level-2 row come from the level-2 query bound with both
              // attribute keys and oLKey2.
              index = fillRatiosForLevel2(conn, yearsAndWeeks, k, index, sKey, rowOL2, dKey, oLKey2);

              this.formatter.writeRow(rowOL2);
            }

            // Only level-3 organizations whose parent key equals the current level-2 key get rows
            // under it.
            for (String oLKey3 : orgLevel3Keys) {
              Organization3 org2 = ctx.getOrganizationManager().find(conn, oLKey3);

              if (org2.getParentKey().equals(oLKey2)) {

                CellValue[] rowOL3 = row4;
                boolean foundDataOL3 = ReportCalculator.hasData(sKey, dKey, oLKey3, 3, orgFilter, conn);
                if (foundDataOL3  || ReportCalculator.hasWeeklyData(sKey, dKey, oLKey3, 3, yearsAndWeeks, k, orgFilter, conn)) {

                  index = 0;
                  RatioNum = 0.0;

                  rowOL3[index++] = attr4.db2CellValue(sKey, appl.getLocale(), reportContext.getDisplayContext());
                  rowOL3[index++] = attr8.db2CellValue(dKey, appl.getLocale(), reportContext.getDisplayContext());
                  // The level-3 row repeats the level-2 name from org, then its own name in column
                  // 3.
                  rowOL3[index++] = CellFactory.text(org.getName());
                  rowOL3[index++] = CellFactory.text(org2.getName());
                  rowOL3[index++] = CellFactory.text("");

                    if (foundDataOL3) {
                      // Both the level-2 and level-3 keys are passed, with the flags set for four
                      // levels of the key path.
                      s2 = ReportCalculator.calculateRatio(conn, RatioNum, ReportCalculator.getRatioCalculation(true, true, true, true, false, orgFilter, conn), sKey, dKey, oLKey2, oLKey3, null, orgFilter, now);
                      rowOL3[index++] = CellFactory.text((int) Math.round(s2.doubleValue()) + "");

                    }
                    if (!foundDataOL3 || Group != 0)
                      rowOL3[index++] = CellFactory.text(decode(29025, -3344));

                  index = fillRatiosForLevel3(conn, yearsAndWeeks, k, index, sKey, rowOL3, dKey, oLKey3);

                  this.formatter.writeRow(rowOL3);
                }
              }

              // The level-4 loop runs for every level-3 key, and a row needs org3 to be a child of
              // oLKey3 and org2 a child of oLKey2.
              for (String oLKey4 : orgLevel4Keys) {
                Organization3 org3 = ctx.getOrganizationManager().find(conn, oLKey4);

                if (org3.getParentKey().equals(oLKey3) && org2.getParentKey().equals(oLKey2)) {
                  CellValue[] rowOL4 = row4;

                  boolean foundDataOL4 = ReportCalculator.hasData(sKey, dKey, oLKey4, 4, orgFilter, conn);
                  boolean firstOL4 = ReportCalculator.hasWeeklyData(sKey, dKey, oLKey4, 4, yearsAndWeeks, k, orgFilter, conn);

                  // In mode zero a level-4 organization with weekly data but no current data is
                  // skipped, so only organizations with current data get rows.
                  if (!foundDataOL4 && firstOL4 && Group == 0){
                    continue;
                  }
                  if ((foundDataOL4) || firstOL4) {

                    index = 0;
                    RatioNum = 0.0;

                    rowOL4[index++] = attr4.db2CellValue(sKey, appl.getLocale(), reportContext.getDisplayContext());
                    rowOL4[index++] = attr8.db2CellValue(dKey, appl.getLocale(), reportContext.getDisplayContext());

                    // Columns 2 to 4 show the full level-2, level-3 and level-4 name path.
                    rowOL4[index++] = CellFactory.text(org.getName());
                    rowOL4[index++] = CellFactory.text(org2.getName());
                    rowOL4[index++] = CellFactory.text(org3.getName());

                      if (foundDataOL4) {

                        // This is the only call that passes all three organization keys with every
                        // flag set.
                        s2 = ReportCalculator.calculateRatio(conn, RatioNum, ReportCalculator.getRatioCalculation(true, true, true, true, true, orgFilter, conn), sKey, dKey, oLKey2, oLKey3, oLKey4, orgFilter, now);
                        rowOL4[index++] = CellFactory.text((int) Math.round(s2.doubleValue()) + "");
                      }
                      if (!foundDataOL4 || Group != 0) {
                        rowOL4[index++] = CellFactory.text(decode(29025, -3344));

                      }
                    // The level-4 weekly query is bound with oLKey4 only; the attribute keys are
                    // not bound there.
                    index = fillRatiosForTwoKeys(conn, yearsAndWeeks, k, index, sKey, rowOL4, dKey, oLKey4);

                    this.formatter.writeRow(rowOL4);
                  }
                }
                // These breaks stop every nested loop after its first element in a nonzero mode.
                if (Group != 0)
                  break;
              }
              if (Group != 0)
                  break;
            }
            if (Group != 0)
              break;
        }
        if (Group != 0)
          break;
      }
      if (Group != 0)
        break;
    }
    // Ends the report after the last nested loop, whether or not any row was written.
    this.formatter.endReport();
  }

  /**
   * Appends one ratio cell per week column for a level-4 organization, newest first, and returns
   * the next free index. It binds week, year and the level-4 key followed by the filter values,
   * then the same again for the second half of the query. Unlike the other fill methods, it reads
   * getMode rather than getViewMode.
   */
  private final int fillRatiosForTwoKeys(Connection conn, int[][] yearsAndWeeks, int k, int index, String sKey, CellValue[] row, String dKey, String oLKey4) throws SQLException {
    int Group = WeeklyTrendReportGenerator.getMode();

    for (int l = k - 1; l >= 0; l--) {
      Double prBBVal = new Double(0.0);
      Double prBVal = new Double(0.0);
      Double targetVal = new Double(0.0);
      // A new statement is prepared for each week column and closed in the finally block, even
      // when binding or execution fails.
      PreparedStatement p = conn.prepareStatement(buildLevel4Query(conn));

      try {
        int rsi = 1;

        p.setInt(rsi++, yearsAndWeeks[0][l]);
        p.setInt(rsi++, yearsAndWeeks[1][l]);
        p.setString(rsi++, oLKey4);

        // bindValues returns the next placeholder index, so the second half's parameters land
        // after the filter values.
        rsi = Utility.bindValues(rsi, p, orgFilter, true);

        p.setInt(rsi++, yearsAndWeeks[0][l]);
        p.setInt(rsi++, yearsAndWeeks[1][l]);
        p.setString(rsi++, oLKey4);

        rsi = Utility.bindValues(rsi, p, orgFilter, true);

        try (ResultSet rs = p.executeQuery()) {
          if (rs.next()) {
            // Two numeric columns named by table strings give the actual value and the target.
            prBVal = new Double(rs.getDouble(decode(29015, 17661)));
            targetVal = new Double(rs.getDouble(decode(29048, -28235)));
            // With a nonzero target the ratio is value over target times 100, for example 30 over
            // 40 gives 75; for a zero target mode zero yields 0, any other mode divides anyway.
            prBBVal = (targetVal == 0.0) ? ((Group == 0) ? 0.0 : prBVal / targetVal) : prBVal / targetVal;
            prBBVal *= 100.0;
          }
        }
      }
      finally {

        p.close();
      }
      // The percentage is rounded to a whole number and stored as text, so 74.6 becomes 75.
      row[index++] = CellFactory.text((int) Math.round(prBBVal) + "");
      // A nonzero mode fills a single column and stops.
      if (Group != 0)
        break;
    }
    return index;
  }

  /**
   * Appends weekly ratio cells for a level-3 organization under a primary and secondary value
   * pair. Each half of the query binds week, year, sKey, dKey and oLKey3, followed by the filter
   * values. The statement is closed by try-with-resources after each week column.
   */
  private final int fillRatiosForLevel3(Connection conn, int[][] yearsAndWeeks, int k, int index, String sKey, CellValue[] row, String dKey, String oLKey3) throws SQLException {
    int Group = WeeklyTrendReportGenerator.getViewMode();

    for (int l = k - 1; l >= 0; l--) {
      Double prBBVal = new Double(0.0);
      Double prBVal = new Double(0.0);
      Double targetVal = new Double(0.0);

      try (PreparedStatement p = conn.prepareStatement(buildLevel3Query(conn))) {
        int rsi = 1;

        p.setInt(rsi++, yearsAndWeeks[0][l]);
        p.setInt(rsi++, yearsAndWeeks[1][l]);
        p.setString(rsi++, sKey);
        p.setString(rsi++, dKey);
        p.setString(rsi++, oLKey3);

        rsi = Utility.bindValues(rsi, p, orgFilter, true);

        p.setInt(rsi++, yearsAndWeeks[0][l]);
        p.setInt(rsi++, yearsAndWeeks[1][l]);
        p.setString(rsi++, sKey);
        p.setString(rsi++, dKey);
        p.setString(rsi++, oLKey3);

        rsi = Utility.bindValues(rsi, p, orgFilter, true);

        try (ResultSet rs = p.executeQuery()) {
          if (rs.next()) {
            prBVal = new Double(rs.getDouble(decode(29015, 17661)));
            targetVal = new Double(rs.getDouble(decode(29048, -28235)));
            // For a zero target, view mode zero divides and any other view mode yields 0; nonzero
            // targets always give value over target times 100.
            prBBVal = (targetVal == 0.0) ? ((Group == 0) ? prBVal / targetVal : 0.0) : prBVal / targetVal;
            prBBVal *= 100.0;
          }
        }
      }
      row[index++] = CellFactory.text((int) Math.round(prBBVal) + "");
      // With view mode zero only the newest week column is filled; other view modes fill all k
      // columns.
      if (Group == 0)
        break;
    }
    return index;
  }

  /**
   * Appends weekly ratio cells for a level-2 organization under a pair; each half binds week,
   * year, sKey, dKey and oLKey2, followed by the filter values.
   */
  private int fillRatiosForLevel2(Connection conn, int[][] yearsAndWeeks, int k, int index, String sKey, CellValue[] row, String dKey, String oLKey2) throws SQLException {
    int Group = WeeklyTrendReportGenerator.getViewMode();

    for (int l = k - 1; l >= 0; l--) {
      Double prBBVal = new Double(0.0);
      Double prBVal = new Double(0.0);
      Double targetVal = new Double(0.0);
      PreparedStatement p = conn.prepareStatement(buildLevel2Query(conn));

      try {
        int rsi = 1;

        p.setInt(rsi++, yearsAndWeeks[0][l]);
        p.setInt(rsi++, yearsAndWeeks[1][l]);
        p.setString(rsi++, sKey);
        p.setString(rsi++, dKey);
        p.setString(rsi++, oLKey2);

        rsi = Utility.bindValues(rsi, p, orgFilter, true);

        p.setInt(rsi++, yearsAndWeeks[0][l]);
        p.setInt(rsi++, yearsAndWeeks[1][l]);
        p.setString(rsi++, sKey);
        p.setString(rsi++, dKey);
        p.setString(rsi++, oLKey2);

        rsi = Utility.bindValues(rsi, p, orgFilter, true);

        // The result set is not closed on its own; closing the statement in the finally block also
        // closes its result sets under JDBC.
        ResultSet rs = p.executeQuery();
        if (rs.next()) {
          prBVal = new Double(rs.getDouble(decode(29015, 17661)));
          targetVal = new Double(rs.getDouble(decode(29048, -28235)));
          // The zero-target rule and the view-mode break match fillRatiosForLevel3.
          prBBVal = (targetVal == 0.0) ? ((Group == 0) ? prBVal / targetVal : 0.0) : prBVal / targetVal;
          prBBVal *= 100.0;
        }
      }
      finally {

        p.close();
      }
      row[index++] = CellFactory.text((int) Math.round(prBBVal) + "");

      if (Group == 0)
        break;
    }
    return index;
  }

  /**
   * Appends weekly ratio cells for a primary and secondary value pair with no organization key;
   * each half binds week, year, sKey and dKey, followed by the filter values.
   */
  private final int fillRatiosForPairs(Connection conn, int[][] yearsAndWeeks, int k, int index, String sKey, CellValue[] row, String dKey) throws SQLException {
    int Group = WeeklyTrendReportGenerator.getViewMode();

    for (int l = k - 1; l >= 0; l--) {
      Double prBBVal = new Double(0.0);
      Double prBVal = new Double(0.0);
      Double targetVal = new Double(0.0);
      PreparedStatement p = conn.prepareStatement(buildPairQuery(conn));

      try {
        int rsi = 1;

        p.setInt(rsi++, yearsAndWeeks[0][l]);
        p.setInt(rsi++, yearsAndWeeks[1][l]);
        p.setString(rsi++, sKey);
        p.setString(rsi++, dKey);

        rsi = Utility.bindValues(rsi, p, orgFilter, true);

        p.setInt(rsi++, yearsAndWeeks[0][l]);
        p.setInt(rsi++, yearsAndWeeks[1][l]);
        p.setString(rsi++, sKey);
        p.setString(rsi++, dKey);

        rsi = Utility.bindValues(rsi, p, orgFilter, true);

        try (ResultSet rs = p.executeQuery()) {
          if (rs.next()) {
            prBVal = new Double(rs.getDouble(decode(29015, 17661)));
            targetVal = new Double(rs.getDouble(decode(29048, -28235)));
            // A zero target gives 0 except in view mode zero, where the division still runs.
            prBBVal = (targetVal == 0.0) ? ((Group == 0) ? prBVal / targetVal : 0.0) : prBVal / targetVal;
            prBBVal *= 100.0;
          }
        }
      }
      finally {

        p.close();
      }
      row[index++] = CellFactory.text((int) Math.round(prBBVal) + "");
      if (Group == 0)
        break;
    }
    return index;
  }

  /**
   * Appends weekly ratio cells for one primary value; each half binds week, year and sKey,
   * followed by the filter values, matching the placeholders of buildPrimaryQuery.
   */
  private final int fillRatiosForOne(Connection conn, int[][] yearsAndWeeks, int k, int index, String sKey, CellValue[] row) throws SQLException {
    int Group = WeeklyTrendReportGenerator.getViewMode();

    for (int l = k - 1; l >= 0; l--) {
      Double prBBVal = new Double(0.0);
      Double prBVal = new Double(0.0);
      Double targetVal = new Double(0.0);

      try (PreparedStatement p = conn.prepareStatement(buildPrimaryQuery(conn))) {
        int rsi = 1;

        p.setInt(rsi++, yearsAndWeeks[0][l]);
        p.setInt(rsi++, yearsAndWeeks[1][l]);
        p.setString(rsi++, sKey);

        rsi = Utility.bindValues(rsi, p, orgFilter, true);

        p.setInt(rsi++, yearsAndWeeks[0][l]);
        p.setInt(rsi++, yearsAndWeeks[1][l]);
        p.setString(rsi++, sKey);

        rsi = Utility.bindValues(rsi, p, orgFilter, true);

        try (ResultSet rs = p.executeQuery()) {
          if (rs.next()) {
            prBVal = new Double(rs.getDouble(decode(29015, 17661)));
            targetVal = new Double(rs.getDouble(decode(29048, -28235)));

            // For example a value of 12 against a target of 16 gives 0.75, stored as 75 after the
            // multiplication by 100.
            prBBVal = (targetVal == 0.0) ? ((Group == 0) ? prBVal / targetVal : 0.0) : prBVal / targetVal;
            prBBVal *= 100.0;
          }
        }
      }
      row[index++] = CellFactory.text((int) Math.round(prBBVal) + "");

      // With view mode zero the loop stops after the newest column.
      if (Group == 0)
        break;
    }
    return index;
  }

  /**
   * Assembles the primary-value query from table fragments. part1 and part2 are picked per
   * database through DatabaseType.choose, and appendInClause inserts an IN list for orgFilter in
   * each half of the query. The placeholder order must stay in step with the bindings in
   * fillRatiosForOne.
   */
  private final String buildPrimaryQuery(Connection conn) {
    StringBuilder sb = new StringBuilder();

    // The fragment pair is chosen from the connection's database type, so one query text serves
    // each supported database.
    String part1 = DatabaseType.forConnection(conn).choose(decode(28999, 8648), decode(29011, -18732));
    String part2 = DatabaseType.forConnection(conn).choose(decode(28992, 3797), decode(29008, 5517));

    sb.append(decode(29050, 29051));
    sb.append(decode(29009, 1631) + part1 + decode(29033, -23231));
    sb.append(decode(29035, 13576));
    sb.append(decode(29031, 15677));
    sb.append(decode(28994, -19292));
    sb.append(decode(29028, -9416));
    sb.append(decode(29037, 9110));
    sb.append(decode(29043, 30015));
    sb.append(decode(29020, 18739));
    sb.append(decode(29026, -24934));
    sb.append(decode(29024, 20628));
    sb.append(decode(29044, 25075));
    // The first IN list covers the same filter values that bindValues fills after the first group
    // of bound parameters.
    Utility.appendInClause(sb, decode(29034, -31221), orgFilter);
    sb.append(decode(29039, 27434));
    sb.append(decode(29032, -31046) + part2 + decode(29002, 15150));
    sb.append(decode(29047, -10600));
    sb.append(decode(29014, 31071));
    sb.append(decode(29019, 26374));
    sb.append(decode(29046, -8978));
    sb.append(decode(28993, -24659));
    sb.append(decode(29012, 18143));
    sb.append(decode(29042, 9638));
    sb.append(decode(29010, 5494));
    sb.append(decode(29003, -30607));
    sb.append(decode(29000, 30613));
    // The second IN list mirrors the first, which is why every fill method binds its parameters
    // twice.
    Utility.appendInClause(sb, decode(29040, -14262), orgFilter);
    sb.append(decode(29005, -25558));

    return sb.toString();
  }

  /**
   * Assembles the pair query; it shares most fragments with buildPrimaryQuery but swaps a few, so
   * each half carries one more placeholder, matching the week, year, sKey, dKey order bound in
   * fillRatiosForPairs.
   */
  private final String buildPairQuery(Connection conn) {
    StringBuilder sb = new StringBuilder();

    String part1 = DatabaseType.forConnection(conn).choose(decode(28999, 8648), decode(29011, -18732));
    String part2 = DatabaseType.forConnection(conn).choose(decode(28992, 3797), decode(29008, 5517));

    sb.append(decode(29050, 29051));
    sb.append(decode(29009, 1631) + part1 + decode(29033, -23231));
    sb.append(decode(29030, -32501));
    sb.append(decode(29031, 15677));
    sb.append(decode(28994, -19292));
    sb.append(decode(29028, -9416));
    sb.append(decode(29037, 9110));
    sb.append(decode(29043, 30015));
    sb.append(decode(29045, 14306));
    sb.append(decode(29026, -24934));
    sb.append(decode(29024, 20628));
    sb.append(decode(29044, 25075));
    Utility.appendInClause(sb, decode(29034, -31221), orgFilter);
    sb.append(decode(29039, 27434));
    sb.append(decode(29032, -31046) + part2 + decode(29002, 15150));
    sb.append(decode(29047, -10600));
    sb.append(decode(29014, 31071));
    sb.append(decode(29019, 26374));
    sb.append(decode(29027, -11005));
    sb.append(decode(29013, 12259));
    sb.append(decode(29053, -21464));
    sb.append(decode(28997, -2178));
    sb.append(decode(29041, -14970));
    sb.append(decode(29054, 17526));
    sb.append(decode(29004, -3575));
    Utility.appendInClause(sb, decode(29040, -14262), orgFilter);
    sb.append(decode(29005, -25558));

    return sb.toString();
  }

  /**
   * Assembles the level-2 query; it differs from buildPairQuery in two fragments, adding the
   * placeholder that fillRatiosForLevel2 fills with oLKey2.
   */
  private final String buildLevel2Query(Connection conn) {
    StringBuilder sb = new StringBuilder();

    String part1 = DatabaseType.forConnection(conn).choose(decode(28999, 8648), decode(29011, -18732));
    String part2 = DatabaseType.forConnection(conn).choose(decode(28992, 3797), decode(29008, 5517));

    sb.append(decode(29050, 29051));
    sb.append(decode(29009, 1631) + part1 + decode(29033, -23231));
    sb.append(decode(29030, -32501));
    sb.append(decode(29031, 15677));
    sb.append(decode(28994, -19292));
    sb.append(decode(29028, -9416));
    sb.append(decode(29037, 9110));
    sb.append(decode(29043, 30015));
    sb.append(decode(29045, 14306));
    sb.append(decode(29051, 25491));
    sb.append(decode(29024, 20628));
    sb.append(decode(29044, 25075));
    Utility.appendInClause(sb, decode(29034, -31221), orgFilter);
    sb.append(decode(29039, 27434));
    sb.append(decode(29032, -31046) + part2 + decode(29002, 15150));
    sb.append(decode(29047, -10600));
    sb.append(decode(29014, 31071));
    sb.append(decode(29019, 26374));
    sb.append(decode(29027, -11005));
    sb.append(decode(29013, 12259));
    sb.append(decode(29053, -21464));
    sb.append(decode(28997, -2178));
    sb.append(decode(28996, -10743));
    sb.append(decode(29054, 17526));
    sb.append(decode(29004, -3575));
    Utility.appendInClause(sb, decode(29040, -14262), orgFilter);
    sb.append(decode(29005, -25558));

    return sb.toString();
  }

  /**
   * Assembles the level-3 query, the fragment set behind the five bound values per half in
   * fillRatiosForLevel3.
   */
  private final String buildLevel3Query(Connection conn) {
    StringBuilder sb = new StringBuilder();

    String part1 = DatabaseType.forConnection(conn).choose(decode(28999, 8648), decode(29011, -18732));
    String part2 = DatabaseType.forConnection(conn).choose(decode(28992, 3797), decode(29008, 5517));

    sb.append(decode(29050, 29051));
    sb.append(decode(29009, 1631) + part1 + decode(29033, -23231));
    sb.append(decode(29030, -32501));
    sb.append(decode(29031, 15677));
    sb.append(decode(28994, -19292));
    sb.append(decode(29028, -9416));
    sb.append(decode(29037, 9110));
    sb.append(decode(29043, 30015));
    sb.append(decode(29045, 14306));
    sb.append(decode(29036, 31491));
    sb.append(decode(29044, 25075));
    Utility.appendInClause(sb, decode(29034, -31221), orgFilter);
    sb.append(decode(29039, 27434));
    sb.append(decode(29032, -31046) + part2 + decode(29002, 15150));
    sb.append(decode(29047, -10600));
    sb.append(decode(29014, 31071));
    sb.append(decode(29019, 26374));
    sb.append(decode(29027, -11005));
    sb.append(decode(29013, 12259));
    sb.append(decode(29053, -21464));
    sb.append(decode(28997, -2178));
    sb.append(decode(28998, -6191));
    sb.append(decode(29004, -3575));
    Utility.appendInClause(sb, decode(29040, -14262), orgFilter);
    sb.append(decode(29005, -25558));

    return sb.toString();
  }

  /**
   * Assembles the shortest query, with three placeholders per half plus the IN lists, matching the
   * week, year and oLKey4 bindings in fillRatiosForTwoKeys.
   */
  private final String buildLevel4Query(Connection conn) {
    StringBuilder sb = new StringBuilder();

    String part1 = DatabaseType.forConnection(conn).choose(decode(28999, 8648), decode(29011, -18732));
    String part2 = DatabaseType.forConnection(conn).choose(decode(28992, 3797), decode(29008, 5517));

    sb.append(decode(29050, 29051));
    sb.append(decode(29009, 1631) + part1 + decode(29033, -23231));
    sb.append(decode(29030, -32501));
    sb.append(decode(29031, 15677));
    sb.append(decode(28994, -19292));
    sb.append(decode(29028, -9416));
    sb.append(decode(29037, 9110));
    sb.append(decode(29018, 1724));
    Utility.appendInClause(sb, decode(29034, -31221), orgFilter);
    sb.append(decode(29039, 27434));
    sb.append(decode(29032, -31046) + part2 + decode(29002, 15150));
    sb.append(decode(29047, -10600));
    sb.append(decode(29014, 31071));
    sb.append(decode(29019, 26374));
    sb.append(decode(29027, -11005));
    sb.append(decode(29013, 12259));
    sb.append(decode(29029, 7193));
    Utility.appendInClause(sb, decode(29040, -14262), orgFilter);
    sb.append(decode(29005, -25558));

    return sb.toString();
  }

  // unpacks the obfuscated string table; each part is prefixed by its length
  static {
    // Fills a 64-entry table by reading packed parts in turn. Each character is XORed with state
    // XOR a mix value cycling through seven constants; for example, with state 65 the position k =
    // 8 uses mix 161, giving 65 ^ 161 = 224. Each part is interned and stored in the next slot.
    String[] strings = new String[64];
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int partLength = 29;
    int index = -1;
    int state = 65;
    while (true) {
      index++;
      // Reads the current part, which starts just after its length character.
      char[] chars = packed.substring(index, index + partLength).toCharArray();
      int k = 0;
      do {
        int mix;
        switch (k % 7) {
          case 0: mix = 90; break;
          case 1: mix = 161; break;
          case 2: mix = 21; break;
          case 3: mix = 34; break;
          case 4: mix = 211; break;
          case 5: mix = 93; break;
          default: mix = 168; break;
        }
        chars[k] = (char) (chars[k] ^ (state ^ mix));
        k++;
      } while (k < chars.length);
      strings[count++] = new String(chars).intern();
      // Past the end of a part, the character at the new index holds the next part's length, and
      // the index++ at the top of the loop steps over that length character.
      if ((index += partLength) < packedLength) {
        partLength = packed.charAt(index);
        continue;
      }
      // State 138 marks the second block as done, so the loop ends after two blocks.
      if (state == 138)
        break;
      // second packed block, decoded with another key
      packed = "";
      packedLength = packed.length();
      // The second block starts with a first part length of 65, the code of 'A', and uses state
      // 138 as its key.
      partLength = 'A';
      index = -1;
      state = 138;
    }
    // Both final static fields are assigned exactly once here, which Java allows before their
    // declaration because the assignment uses the simple name.
    table = strings;
    cache = new String[64];
  }

  // decrypts and caches one entry of the string table
  private static String decode(int seed, int code) {
    // XOR with 0x7168 and a 16-bit mask turn the seed into an index; every seed used in this class
    // lies in 28992 to 29055, which maps to 0 to 63, for example 29000 gives 32.
    seed = seed ^ 0x7168;
    seed = seed & 0xffff;
    // Each entry is decoded only on its first request and then served from the cache.
    if (cache[seed] == null) {
      char[] chars = table[seed].toCharArray();
      int mask = 0xff;
      int mask1 = 0xffff;
      int key1;
      // The low byte of the entry's first character selects key1 from a 256-entry switch, with the
      // default covering 255.
      switch (chars[0] & 0xff) {
        case 0: key1 = 152; break;
        case 1: key1 = 103; break;
        case 2: key1 = 61; break;
        case 3: key1 = 99; break;
        case 4: key1 = 22; break;
        case 5: key1 = 219; break;
        case 6: key1 = 95; break;
        case 7: key1 = 160; break;
        case 8: key1 = 98; break;
        case 9: key1 = 82; break;
        case 10: key1 = 213; break;
        case 11: key1 = 169; break;
        case 12: key1 = 107; break;
        case 13: key1 = 49; break;
        case 14: key1 = 221; break;
        case 15: key1 = 176; break;
        case 16: key1 = 39; break;
        case 17: key1 = 230; break;
        case 18: key1 = 193; break;
        case 19: key1 = 134; break;
        case 20: key1 = 201; break;
        case 21: key1 = 8; break;
        case 22: key1 = 70; break;
        case 23: key1 = 186; break;
        case 24: key1 = 208; break;
        case 25: key1 = 111; break;
        case 26: key1 = 124; break;
        case 27: key1 = 212; break;
        case 28: key1 = 102; break;
        case 29: key1 = 228; break;
        case 30: key1 = 209; break;
        case 31: key1 = 159; break;
        case 32: key1 = 168; break;
        case 33: key1 = 250; break;
        case 34: key1 = 30; break;
        case 35: key1 = 123; break;
        case 36: key1 = 59; break;
        case 37: key1 = 34; break;
        case 38: key1 = 181; break;
        case 39: key1 = 167; break;
        case 40: key1 = 66; break;
        case 41: key1 = 88; break;
        case 42: key1 = 139; break;
        case 43: key1 = 143; break;
        case 44: key1 = 50; break;
        case 45: key1 = 108; break;
        case 46: key1 = 138; break;
        case 47: key1 = 135; break;
        case 48: key1 = 229; break;
        case 49: key1 = 141; break;
        case 50: key1 = 146; break;
        case 51: key1 = 190; break;
        case 52: key1 = 161; break;
        case 53: key1 = 10; break;
        case 54: key1 = 245; break;
        case 55: key1 = 251; break;
        case 56: key1 = 117; break;
        case 57: key1 = 33; break;
        case 58: key1 = 238; break;
        case 59: key1 = 25; break;
        case 60: key1 = 104; break;
        case 61: key1 = 149; break;
        case 62: key1 = 101; break;
        case 63: key1 = 86; break;
        case 64: key1 = 121; break;
        case 65: key1 = 233; break;
        case 66: key1 = 227; break;
        case 67: key1 = 100; break;
        case 68: key1 = 7; break;
        case 69: key1 = 171; break;
        case 70: key1 = 144; break;
        case 71: key1 = 156; break;
        case 72: key1 = 75; break;
        case 73: key1 = 3; break;
        case 74: key1 = 244; break;
        case 75: key1 = 81; break;
        case 76: key1 = 164; break;
        case 77: key1 = 177; break;
        case 78: key1 = 9; break;
        case 79: key1 = 36; break;
        case 80: key1 = 231; break;
        case 81: key1 = 35; break;
        case 82: key1 = 195; break;
        case 83: key1 = 255; break;
        case 84: key1 = 147; break;
        case 85: key1 = 200; break;
        case 86: key1 = 12; break;
        case 87: key1 = 142; break;
        case 88: key1 = 113; break;
        case 89: key1 = 182; break;
        case 90: key1 = 162; break;
        case 91: key1 = 19; break;
        case 92: key1 = 148; break;
        case 93: key1 = 210; break;
        case 94: key1 = 21; break;
        case 95: key1 = 27; break;
        case 96: key1 = 78; break;
        case 97: key1 = 84; break;
        case 98: key1 = 189; break;
        case 99: key1 = 214; break;
        case 100: key1 = 197; break;
        case 101: key1 = 44; break;
        case 102: key1 = 191; break;
        case 103: key1 = 14; break;
        case 104: key1 = 243; break;
        case 105: key1 = 54; break;
        case 106: key1 = 37; break;
        case 107: key1 = 128; break;
        case 108: key1 = 237; break;
        case 109: key1 = 253; break;
        case 110: key1 = 18; break;
        case 111: key1 = 94; break;
        case 112: key1 = 220; break;
        case 113: key1 = 140; break;
        case 114: key1 = 125; break;
        case 115: key1 = 6; break;
        case 116: key1 = 184; break;
        case 117: key1 = 52; break;
        case 118: key1 = 4; break;
        case 119: key1 = 31; break;
        case 120: key1 = 26; break;
        case 121: key1 = 226; break;
        case 122: key1 = 206; break;
        case 123: key1 = 130; break;
        case 124: key1 = 166; break;
        case 125: key1 = 163; break;
        case 126: key1 = 38; break;
        case 127: key1 = 247; break;
        case 128: key1 = 64; break;
        case 129: key1 = 150; break;
        case 130: key1 = 218; break;
        case 131: key1 = 71; break;
        case 132: key1 = 46; break;
        case 133: key1 = 133; break;
        case 134: key1 = 60; break;
        case 135: key1 = 174; break;
        case 136: key1 = 165; break;
        case 137: key1 = 132; break;
        case 138: key1 = 224; break;
        case 139: key1 = 16; break;
        case 140: key1 = 55; break;
        case 141: key1 = 196; break;
        case 142: key1 = 29; break;
        case 143: key1 = 232; break;
        case 144: key1 = 62; break;
        case 145: key1 = 131; break;
        case 146: key1 = 242; break;
        case 147: key1 = 63; break;
        case 148: key1 = 246; break;
        case 149: key1 = 73; break;
        case 150: key1 = 129; break;
        case 151: key1 = 48; break;
        case 152: key1 = 105; break;
        case 153: key1 = 225; break;
        case 154: key1 = 58; break;
        case 155: key1 = 1; break;
        case 156: key1 = 43; break;
        case 157: key1 = 116; break;
        case 158: key1 = 119; break;
        case 159: key1 = 248; break;
        case 160: key1 = 204; break;
        case 161: key1 = 175; break;
        case 162: key1 = 126; break;
        case 163: key1 = 57; break;
        case 164: key1 = 158; break;
        case 165: key1 = 112; break;
        case 166: key1 = 89; break;
        case 167: key1 = 51; break;
        case 168: key1 = 92; break;
        case 169: key1 = 11; break;
        case 170: key1 = 74; break;
        case 171: key1 = 153; break;
        case 172: key1 = 122; break;
        case 173: key1 = 17; break;
        case 174: key1 = 170; break;
        case 175: key1 = 42; break;
        case 176: key1 = 0; break;
        case 177: key1 = 120; break;
        case 178: key1 = 173; break;
        case 179: key1 = 254; break;
        case 180: key1 = 198; break;
        case 181: key1 = 24; break;
        case 182: key1 = 235; break;
        case 183: key1 = 252; break;
        case 184: key1 = 15; break;
        case 185: key1 = 56; break;
        case 186: key1 = 205; break;
        case 187: key1 = 32; break;
        case 188: key1 = 13; break;
        case 189: key1 = 223; break;
        case 190: key1 = 241; break;
        case 191: key1 = 199; break;
        case 192: key1 = 240; break;
        case 193: key1 = 217; break;
        case 194: key1 = 45; break;
        case 195: key1 = 106; break;
        case 196: key1 = 183; break;
        case 197: key1 = 203; break;
        case 198: key1 = 69; break;
        case 199: key1 = 76; break;
        case 200: key1 = 234; break;
        case 201: key1 = 47; break;
        case 202: key1 = 83; break;
        case 203: key1 = 185; break;
        case 204: key1 = 179; break;
        case 205: key1 = 188; break;
        case 206: key1 = 145; break;
        case 207: key1 = 222; break;
        case 208: key1 = 239; break;
        case 209: key1 = 85; break;
        case 210: key1 = 109; break;
        case 211: key1 = 68; break;
        case 212: key1 = 187; break;
        case 213: key1 = 53; break;
        case 214: key1 = 96; break;
        case 215: key1 = 5; break;
        case 216: key1 = 155; break;
        case 217: key1 = 157; break;
        case 218: key1 = 172; break;
        case 219: key1 = 249; break;
        case 220: key1 = 180; break;
        case 221: key1 = 93; break;
        case 222: key1 = 67; break;
        case 223: key1 = 80; break;
        case 224: key1 = 87; break;
        case 225: key1 = 114; break;
        case 226: key1 = 97; break;
        case 227: key1 = 118; break;
        case 228: key1 = 41; break;
        case 229: key1 = 2; break;
        case 230: key1 = 110; break;
        case 231: key1 = 178; break;
        case 232: key1 = 28; break;
        case 233: key1 = 202; break;
        case 234: key1 = 91; break;
        case 235: key1 = 23; break;
        case 236: key1 = 192; break;
        case 237: key1 = 207; break;
        case 238: key1 = 216; break;
        case 239: key1 = 20; break;
        case 240: key1 = 127; break;
        case 241: key1 = 79; break;
        case 242: key1 = 40; break;
        case 243: key1 = 72; break;
        case 244: key1 = 136; break;
        case 245: key1 = 194; break;
        case 246: key1 = 151; break;
        case 247: key1 = 154; break;
        case 248: key1 = 90; break;
        case 249: key1 = 236; break;
        case 250: key1 = 211; break;
        case 251: key1 = 215; break;
        case 252: key1 = 115; break;
        case 253: key1 = 77; break;
        case 254: key1 = 65; break;
        default: key1 = 137; break;
      }

      int key = key1;
      // Two keys come from the low and high bytes of code minus key1, wrapped into 0 to 255; code
      // 0x1234 with key1 0x10 gives 0x24 and 0x02.
      int orgKey = (code & mask) - key;
      if (orgKey < 0)
        orgKey += 0x100;
      int key3 = ((code & mask1) >>> 8) - key;
      if (key3 < 0)
        key3 += 0x100;
      // Even positions use the first key and odd positions the second. After each character its
      // key is rotated right by three bits within one byte and XORed with the decoded character,
      // so 0x24 becomes 0x84 before that XOR.
      for (int i = 0; i < chars.length; i++) {
        if (i % 2 == 0) {
          chars[i] = (char) (chars[i] ^ orgKey);
          orgKey = ((orgKey >>> 3 | orgKey << 5) ^ chars[i]) & mask;
        } else {
          chars[i] = (char) (chars[i] ^ key3);
          key3 = ((key3 >>> 3 | key3 << 5) ^ chars[i]) & mask;
        }
      }
      // The interned result is cached, so later calls with the same seed return the same String
      // instance.
      cache[seed] = new String(chars).intern();
    }
    return cache[seed];
  }

  /**
   * table holds the raw entries built by the static block, and cache holds their decoded forms,
   * both indexed by the value derived from the seed.
   */
  private final static String[] table;
  private final static String[] cache;
}
