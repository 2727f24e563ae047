/*
 * Produces a weekly report of percentage ratios, grouped by user attribute 4, then user attribute
 * 8, then organization levels 2, 3 and 4, and written through an OutputFormatter. generate reads
 * the request options and derives the filter ids and the organization ids at each level. It then
 * computes up to 13 week/year columns four weeks apart, writes the headers, and walks the nested
 * grouping, writing one row for each group that has data. Each row's average comes from
 * ReportQueries.computeAverage, and its per-week ratios come from a fillRatios helper paired with
 * a SQL builder whose placeholder order it must follow. The filterIds field is set in generate and
 * read by those builders and helpers, so generate must run first. Every SQL fragment, column label
 * and resource key comes from decode, which fills a 64-entry cache from the table built in the
 * static initializer.
 */
package com.lorlator.custom.tcc.newreports.weekly;

import com.mockobjects.servlet.MockHttpServletRequest;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.report.wizard.criteria.UserAttr;
import com.lorlator.appl.permission.constants.PermissionConstants;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.RoleRegistry;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.custom.tcc.data.ReportQueries;
import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.SchedulerContext;
import com.lorlator.newreports.Utility;
import com.lorlator.util.EKPDate;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.cell.CellFactory;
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
 * Report generator whose whole output is produced by one generate call; the helpers below only
 * make sense while that call is in progress.
 */
public class WeeklyUserReport implements ReportGenerator
{
   /**
    * Receives the header row, the criteria summary and each data row. generate calls startReport,
    * writeCriteria, startRows, writeRow and endReport in that order.
    */
   private final OutputFormatter formatter;
   /**
    * Turns attribute-4 ids into display cells through db2CellValue. Its display setup runs only
    * when the system config enables attribute 4.
    */
   private final UserAttr userAttr4 = new UserAttr(4, PermissionConstants.USER_ATTRIBUTE_4);
   private final UserAttr userAttr8 = new UserAttr(8, PermissionConstants.USER_ATTRIBUTE_8);
   /**
    * Upper bound on week columns; it sizes both rows of the results array and caps the column
    * loop.
    */
   private final int columnCount = 13;
   /**
    * Captured once at construction and passed to every computeAverage call, so all rows of a run,
    * and any later run on the same instance, use the same instant.
    */
   private final Timestamp reportTime = EKPDate.now();

   /**
    * Set from the request in generate. The week loop then increments currentYear as it wraps past
    * week 52, so after that loop it no longer holds the selected year.
    */
   private int currentYear = 0;
   private int currentWeek = 0;
   /**
    * Organization ids chosen in the report options; may be null or empty, in which case the user's
    * own organizations are used.
    */
   private Set<String> selectedUsers;
   /**
    * Organization ids the report covers, despite the name. Each is loaded as an Organization2 and
    * sorted into level sets.
    */
   private Set<String> allUsers;
   /**
    * Ids bound into both IN clauses of every week-ratio query and passed to every ReportQueries
    * call. When the request gives none, generate fills this from the user's session.
    */
   private Set<String> filterIds;

   /**
    * Attribute values that form the outer two grouping loops. When the request leaves them empty,
    * they default to ReportQueries.getItemIds and getGroupIds.
    */
   private Set<String> attr4Values;
   private Set<String> attr8Values;

   /**
    * Parallel 64-slot arrays: encodedStrings holds the masked constants built at class load, and
    * decodedStrings caches each one after decode first unmasks it.
    */
   private static final String[] encodedStrings;
   private static final String[] decodedStrings;

   // Builds the table of encoded string constants
   static
   {
      // Sized to 64 because decode's slot arithmetic only yields 0..63 for the indices this class
      // passes in.
      String[] strings = new String[64];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      // The first chunk length is a char literal; every later length is read from the data itself,
      // from the char just before each chunk.
      int chunkLength = '-';
      int position = -1;
      int key = 50;
      boolean secondBlock = false;
      // Walks the data as length-prefixed chunks. position is advanced past the length char before
      // the substring is taken, then moved past the chunk so it lands on the next length char.
      while (true)
      {
         position++;
         char[] chars = data.substring(position, position + chunkLength).toCharArray();
         int index = 0;
         do
         {
            int mask;
            // The mask cycles through seven fixed values by index mod 7 and is combined with the
            // block key. Because XOR is its own inverse, the same step both masks and unmasks.
            switch (index % 7)
            {
               case 0: mask = 48; break;
               case 1: mask = 93; break;
               case 2: mask = 132; break;
               case 3: mask = 245; break;
               case 4: mask = 94; break;
               case 5: mask = 214; break;
               default: mask = 1; break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
         }
         while (index < chars.length);
         // Each chunk becomes the next slot in load order, so a slot number depends on how many
         // chunks precede it across both blocks.
         strings[count++] = new String(chars).intern();

         position += chunkLength;
         // While unread data remains, the char at position is the next chunk's length.
         if (position < dataLength)
         {
            chunkLength = data.charAt(position);
            continue;
         }
         // The first block is followed by a second, read with a different key and starting length;
         // when the second block runs out, the loop ends.
         if (secondBlock)
            break;

         // Resets the cursor to -1 because the loop pre-increments position before reading.
         secondBlock = true;
         data = "";
         dataLength = "".length();
         chunkLength = 'W';
         position = -1;
         key = 103;
      }
      encodedStrings = strings;
      // Left empty; decode fills each slot on first use.
      decodedStrings = new String[64];
   }

   /**
    * Stores only the formatter; all other state is set per generate call.
    */
   public WeeklyUserReport(OutputFormatter formatter)
   {
      this.formatter = formatter;
   }

   /**
    * Builds the whole report in one pass: options, org levels, week columns, headers, then the
    * nested rows. It throws SQLException straight from the queries and ReportWizardException from
    * the called APIs.
    */
   @Override
   public void generate(ReportContext ctx) throws SQLException, ReportWizardException
   {
      ResourceBundle r = ctx.getResourceBundle();
      Connection con = ctx.getConnection();
      HttpServletRequest request = ctx.getRequest();

      Calendar c = ctx.getCalendar().get();
      ContextManager context = ctx.getContextManager();

      // Monday as first day with at least four days in week one gives ISO-8601 week numbering, so
      // week 1 is the week containing the first Thursday.
      c.setFirstDayOfWeek(Calendar.MONDAY);
      c.setMinimalDaysInFirstWeek(4);
      // Despite the names, currentWeekOfCurrentYear receives the calendar year and currentDateYear
      // receives the ISO week number; the week loop compares against them in exactly that sense.
      int currentWeekOfCurrentYear = c.get(Calendar.YEAR);
      int currentDateYear = c.get(Calendar.WEEK_OF_YEAR);

      List<String> headers = new ArrayList<>();
      // Row 0 holds each column's week number and row 1 its year, indexed by column. The fill
      // helpers read both rows from index columnPosition - 1 down to 0.
      int[][] results = new int[2][columnCount];

      List<Organization2> topLevelOrgs = new ArrayList<>();
      List<Organization2> level1 = new ArrayList<>();
      List<Organization2> level2 = new ArrayList<>();
      List<Organization2> level3 = new ArrayList<>();

      Set<String> level1Ids = new HashSet<>();
      Set<String> level2Ids = new HashSet<>();
      Set<String> level3Ids = new HashSet<>();

      // Read once here and again inside every fill helper. Many loops below stop after their first
      // element when it is zero, and several row and divide decisions change with it.
      int limitRecords = ReportLimits.getLimit();
      Set<String> level4Ids = new HashSet<>();

      // Display values are prepared only for enabled attributes; db2CellValue is still called for
      // both attributes later regardless of this.
      if (ctx.getContextManager().getSystemConfig().getUserAttribute4Setting().isEnabled())
         userAttr4.setupDisplayValue(ctx.getContextManager(), con);

      if (ctx.getContextManager().getSystemConfig().getUserAttribute8Setting().isEnabled())
         userAttr8.setupDisplayValue(ctx.getContextManager(), con);


      // Raw organization selection; it is only read, and allUsers is built from it below.
      selectedUsers = ReportOptionsKey.ORGANIZATIONS.getValues(ctx);

      // Filter ids and both attribute selections come straight from request parameters; null and
      // empty are treated alike below.
      filterIds = Utility.getRequestValues(ReportOptionsKey.FILTER.toString(), request);
      attr4Values = Utility.getRequestValues(com.lorlator.newreports.reportOptionsKey.UserAttr.USER_ATTRIBUTE_4.toString(), request);
      attr8Values = Utility.getRequestValues(com.lorlator.newreports.reportOptionsKey.UserAttr.USER_ATTRIBUTE_8.toString(), request);

      // Defaults to the calendar year. The YEAR option replaces it when present, and the result
      // must parse as an integer or Integer.valueOf throws NumberFormatException.
      String selectedYear = currentWeekOfCurrentYear + "";
      if (Utility.getRequestValue(ReportOptionsKey.YEAR.toString(), request) != "")
         selectedYear = Utility.getRequestValue(ReportOptionsKey.YEAR.toString(), request);

      currentYear = Integer.valueOf(selectedYear);

      // No default week exists: the WEEK option has to be supplied, because an empty string
      // reaching Integer.valueOf throws NumberFormatException.
      String selectedWeek = "";
      if (Utility.getRequestValue(ReportOptionsKey.WEEK.toString(), request) != "")
         selectedWeek = Utility.getRequestValue(ReportOptionsKey.WEEK.toString(), request);

      currentWeek = Integer.valueOf(selectedWeek);

      // Filters come from the request when given; otherwise they are derived from a user session.
      if (filterIds == null || filterIds.isEmpty())
      {
         // Scheduled runs and mock requests have no live session, so a UserSession is built from
         // the stored user assignment and the rights resolved from the user's main and secondary
         // roles.
         if (ctx instanceof SchedulerContext || request instanceof MockHttpServletRequest)
         {
            RoleRegistry am = context.getRoleRegistry();
            Set<String> userRoleIds = ctx.getUser().getSecondaryRoles();
            AccessRights userAccessRights = am.resolveRole(ctx.getUser().getRoleId(), userRoleIds);
            UserSession userSession = new UserSession(UserAssignment.load(context, con, ctx.getUserId()), userAccessRights, true, context.getTimeZone());
            filterIds = ReportQueries.getFilters(con, userSession);

            // When limitRecords is zero, a message is posted and the filters are fetched again
            // from the request's session, replacing those just derived.
            if (limitRecords == 0)
            {
               ViewContext.addMessage(decode(-743, 26922));
               filterIds = ReportQueries.getFilters(con, context.getUserSession(request));
            }
         }
         else
         {
            filterIds = ReportQueries.getFilters(con, context.getUserSession(request));
         }
      }


      // Get set of organization ids
      allUsers = new HashSet<>();
      // The user's own organization plus those from getOrganizationIds are used when nothing is
      // selected, or when the selection contains the special option value returned by decode.
      if (selectedUsers == null
            || selectedUsers.isEmpty()
            || selectedUsers.contains(decode(-730, -24355)))
      {
         allUsers.add(ctx.getUser().getOrganizationId());

         Set<String> selects = ReportQueries.getOrganizationIds(ctx.getUserId(), con);
         if (selects != null && !selects.isEmpty())
         {
            allUsers.addAll(selects);
         }
         // When limitRecords is zero, the raw selection is added as well.
         if (limitRecords == 0)
            allUsers.addAll(selectedUsers);
      }
      else
      {
         allUsers.addAll(selectedUsers);
      }


      // Get unique list of all used org dimensions
      for (String userId : allUsers)
      {
         // Sorts each id by its organization level. Levels 1 to 3 keep both the id and the object,
         // because their descendants are expanded next; level 4 needs only the id.
         Organization2 org = Organization2.load(context, con, userId);
         if (org.getLevel(context, con) == 1) { level1Ids.add(org.getId()); level1.add(org); }
         if (org.getLevel(context, con) == 2) { level2Ids.add(org.getId()); level2.add(org); }
         if (org.getLevel(context, con) == 3) { level3Ids.add(org.getId()); level3.add(org); }
         if (org.getLevel(context, con) == 4) level4Ids.add(org.getId());

         // When limitRecords is zero, only the first id in HashSet iteration order is classified.
         if (limitRecords == 0) break;
      }
      // Replaces the level-2 and level-3 lists with descendant lists, so the loops below see
      // everything beneath each chosen organization rather than the chosen ones themselves.
      topLevelOrgs = Organization2.getDescendants(level1, context, con);
      level2 = Organization2.getDescendants(level2, context, con);
      level3 = Organization2.getDescendants(level3, context, con);

      // Descendants of level-1 organizations feed the level 2, 3 and 4 id sets; level-1 ids
      // themselves never get rows.
      for (Organization2 org : topLevelOrgs)
      {
         if (org.getLevel(context, con) == 2) level2Ids.add(org.getId());
         if (org.getLevel(context, con) == 3) level3Ids.add(org.getId());
         if (org.getLevel(context, con) == 4) level4Ids.add(org.getId());

         if (limitRecords == 0) break;
      }

      // The same expansion for descendants of chosen level-2 organizations, adding their level-3
      // and level-4 ids.
      for (Organization2 org : level2)
      {
         if (org.getLevel(context, con) == 3) level3Ids.add(org.getId());
         if (org.getLevel(context, con) == 4) level4Ids.add(org.getId());

         if (limitRecords == 0) break;
      }

      // Descendants of chosen level-3 organizations contribute only level-4 ids.
      for (Organization2 org : level3)
      {
         if (org.getLevel(context, con) == 4) level4Ids.add(org.getId());

         if (limitRecords == 0) break;
      }

      // Add all parent dims to the list
      for (String userId : allUsers)
      {
         // Adds the ancestors of chosen deep organizations so the nested row loops have parent
         // groups to hang them under. A level-3 choice adds its level-2 ancestor; a level-4 choice
         // adds both its level-3 and level-2 ancestors.
         Organization2 org = Organization2.load(context, con, userId);

         Organization2 level2Org = null;
         Organization2 level3Org = null;

         if (org.getLevel(context, con) == 3)
         {
            level2Org = org.getAncestor(context, con, 2);
         }

         if (org.getLevel(context, con) == 4)
         {
            level3Org = org.getAncestor(context, con, 3);
            level2Org = org.getAncestor(context, con, 2);
         }

         // Only present ancestors are added; levels 1 and 2 leave both ancestors null, so nothing
         // is added for them.
         if (level2Org != null && !level2Ids.contains(level2Org.getId()))
         {
            level2Ids.add(level2Org.getId());
         }
         if (level3Org != null && !level3Ids.contains(level3Org.getId()))
         {
            level3Ids.add(level3Org.getId());
         }

         if (limitRecords == 0) break;
      }

      // headers
      headers.add(r.getString(decode(-716, -2805)));
      // Six fixed headers, matching the five label cells and the one average cell that every row
      // writes first.
      headers.add(r.getString(decode(-733, -31228)));
      headers.add(r.getString(decode(-722, -15471)));
      headers.add(r.getString(decode(-729, -6608)));
      headers.add(r.getString(decode(-765, 28189)));
      headers.add(r.getString(decode(-751, -26897)));

      // compute the week columns, stepping four weeks at a time
      int currentWeekLoopWeek = currentWeek;
      // Counts the columns actually filled; this sets how many week headers are added and how many
      // ratio cells each row gets.
      int columnPosition = 0;
      // Example: in the calendar year at ISO week 20, outside December, starting from week 4 fills
      // 4, 8, 12, 16, 20, then stops at 24, giving columnPosition 5.
      for (int i = 0;i < columnCount;i++)
      {
         // stop at weeks after the current week of the current year, except in December
         if (currentWeekLoopWeek > currentDateYear && currentYear == currentWeekOfCurrentYear && c.get(Calendar.MONTH) != 11)
            break;

         if (columnPosition > columnCount)
            break;

         // When limitRecords is non-zero, stepping into a year after the calendar year ends the
         // columns, so a run starting in the calendar year never crosses into the next one.
         if (currentYear > currentWeekOfCurrentYear && limitRecords != 0)
         {
            break;
         }

         // Stores this column's week and year before stepping, so the break checks above apply to
         // the value about to be stored.
         results[0][i] = currentWeekLoopWeek;
         results[1][i] = currentYear;

         // Only exactly week 52 wraps to week 4 of the next year. A start not divisible by four,
         // such as 6, steps 50, 54, 58, and never wraps.
         if (currentWeekLoopWeek == 52) {
            currentWeekLoopWeek = 4;
            currentYear++;
         }
         else{
            currentWeekLoopWeek += 4;
            // When limitRecords is zero the step still jumps to week 4 of the next year, and the
            // break below leaves only one column.
            if (limitRecords == 0) {
               currentWeekLoopWeek = 4;
               currentYear++;
            }
         }

         columnPosition++;

         if (limitRecords == 0) break;
      }

      // Headers go from the last computed column back to the first, so the week columns read
      // newest first; every fill helper uses the same order to stay aligned.
      for (int i = columnPosition - 1; i >= 0;i--)
      {
         // Label is the bundle text for a key built from a prefix plus the week number, followed
         // by a separator and the year. The bundle lookup throws MissingResourceException if that
         // key is missing.
         headers.add(r.getString(decode(-709, -13225) + results[0][i]) + decode(-762, -9241) + results[1][i] + "");
         if (limitRecords == 0) break;
      }

      // Fixes the row width at 6 + columnPosition; every cells array below is sized from this.
      String[] titles = headers.toArray(new String[headers.size()]);

      // Title and subtitle come from resource bundle keys; the header row is the titles array just
      // built.
      formatter.startReport(r.getString(decode(-708, 31925)), r.getString(decode(-739, -25615)), titles);

      // Writes the parameter summary only when a context manager exists; startRows must follow
      // before any writeRow call.
      if (ctx.getContextManager() != null)
         formatter.writeCriteria(ctx.getParameterSummary(decode(-764, -20051)));
      formatter.startRows();

      // Shared write cursor into cells; each row resets it to 0 before filling.
      int cntr = 0;


      // Empty selections mean every value: all item ids for attribute 4 and all group ids for
      // attribute 8.
      if (attr4Values == null || attr4Values.isEmpty())
      {
         attr4Values = ReportQueries.getItemIds(con);
      }

      if (attr8Values == null || attr8Values.isEmpty())
      {
         attr8Values = ReportQueries.getGroupIds(con);
      }

      // user attribute 4
      for (String userAttrId4 : attr4Values)
      {
         // Allocated once per attribute-4 value and refilled from index 0 for every row written
         // inside this iteration, including all the nested attribute-8 and organization rows.
         CellValue[] cells = new CellValue[titles.length];

         // A row appears when there is overall data (hasData) or data in any of the week columns
         // (hasWeeklyData). Depth 0 with null keys means the row is keyed on attribute 4 alone.
         boolean results1 = ReportQueries.hasData(userAttrId4, null, null, 0, filterIds, con);

         if (results1 || ReportQueries.hasWeeklyData(userAttrId4, null, null, 0, results, columnPosition, filterIds, con))
         {
            // When limitRecords is non-zero, an attribute-4 row is dropped if none of its results
            // fall in the level-4 ids, though its nested loops still run.
            if (!ReportQueries.hasResultsIn(userAttrId4, null, level4Ids, 4, filterIds, con) && limitRecords != 0)
               continue;

            // Label cells: the attribute-4 display value followed by four blanks for attribute 8
            // and the three organization levels.
            cntr = 0;
            Double ratio = 0.0;

            cells[cntr++] = userAttr4.db2CellValue(userAttrId4, r.getLocale(), ctx.getTimeZone());
            cells[cntr++] = CellFactory.create("");
            cells[cntr++] = CellFactory.create("");
            cells[cntr++] = CellFactory.create("");
            cells[cntr++] = CellFactory.create("");

            // With overall data, the average is rounded to a whole number (2.5 becomes 3); without
            // it, a placeholder cell from decode takes the average's place.
            if (results1)
            {
               ratio = ReportQueries.computeAverage(con, ratio,
                                                       ReportQueries.buildCondition(true, false, false, false, false, filterIds, con),
                                                       userAttrId4,
                                                       null,
                                                       null,
                                                       null,
                                                       null,
                                                       filterIds,
                                                       reportTime);
               cells[cntr++] = CellFactory.create((int) Math.round(ratio.doubleValue()) + "");
               // When limitRecords is zero, one more placeholder follows the average, shifting the
               // ratio cells one place right.
               if (limitRecords == 0)
                  cells[cntr++] = CellFactory.create(decode(-711, -5183));
            }
            else
            {
               cells[cntr++] = CellFactory.create(decode(-711, -5183));
            }

            // Fills the week ratios after the average, keyed on attribute 4 only, using
            // buildAttr4Sql.
            fillRatiosBase(con, results, columnPosition, cntr, userAttrId4, cells);

            formatter.writeRow(cells);
         }

         // userAttr8
         for (String userAttrId8 : attr8Values)
         {
            // Repeats the attribute-4 test for the attribute-4 and attribute-8 pair at depth 0.
            boolean rowBoolUserAttr4UserAttr8 = ReportQueries.hasData(userAttrId4, userAttrId8, null, 0, filterIds, con);

            if (rowBoolUserAttr4UserAttr8 || ReportQueries.hasWeeklyData(userAttrId4, userAttrId8, null, 0, results, columnPosition, filterIds, con))
            {
               // Same level-4 membership gate as the parent row, now for the pair; skipping here
               // also skips this attribute-8 value's organization rows, because continue jumps to
               // the next value.
               if (!ReportQueries.hasResultsIn(userAttrId4, userAttrId8, level4Ids, 4, filterIds, con) && limitRecords != 0)
                  continue;

               cntr = 0;
               Double ratio = 0.0;

               // Label cells name both attributes and leave the three organization columns blank.
               cells[cntr++] = userAttr4.db2CellValue(userAttrId4, r.getLocale(), ctx.getTimeZone());
               cells[cntr++] = userAttr8.db2CellValue(userAttrId8, r.getLocale(), ctx.getTimeZone());
               cells[cntr++] = CellFactory.create("");
               cells[cntr++] = CellFactory.create("");
               cells[cntr++] = CellFactory.create("");

               if (rowBoolUserAttr4UserAttr8 )
               {
                  // buildCondition's flags switch on one more key per depth: attribute 4 and 8
                  // here, then level 2, 3 and 4 in the deeper rows.
                  ratio = ReportQueries.computeAverage(con, ratio,
                                                          ReportQueries.buildCondition(true, true, false, false, false, filterIds, con),
                                                          userAttrId4,
                                                          userAttrId8,
                                                          null,
                                                          null,
                                                          null,
                                                          filterIds,
                                                          reportTime);
                  cells[cntr++] = CellFactory.create((int) Math.round(ratio.doubleValue()) + "");
                  if (limitRecords == 0)
                     cells[cntr++] = CellFactory.create(decode(-711, -5183));
               }
               else
               {
                  cells[cntr++] = CellFactory.create(decode(-711, -5183));
               }

               // Ratios keyed on both attributes through buildAttr4Attr8Sql. Unlike the other
               // helpers, this one fills every column when limitRecords is non-zero.
               fillRatiosByKey(con, results, columnPosition, cntr, userAttrId4, cells, userAttrId8);

               formatter.writeRow(cells);
            }

            // level 2 org
            for (String level2Id : level2Ids)
            {
               // Every level-2 id is tried under every attribute pair; rows appear only where
               // hasData or hasWeeklyData finds matches at depth 2.
               Organization2 level2Org = Organization2.load(context, con, level2Id);

               boolean rowBool2 = ReportQueries.hasData(userAttrId4, userAttrId8, level2Id, 2, filterIds, con);
               if (rowBool2 || ReportQueries.hasWeeklyData(userAttrId4, userAttrId8, level2Id, 2, results, columnPosition, filterIds, con))
               {
                  // No level-4 membership gate at this depth; any data is enough to write the row.
                  cntr = 0;
                  Double ratio = 0.0;

                  cells[cntr++] = userAttr4.db2CellValue(userAttrId4, r.getLocale(), ctx.getTimeZone());
                  cells[cntr++] = userAttr8.db2CellValue(userAttrId8, r.getLocale(), ctx.getTimeZone());
                  cells[cntr++] = CellFactory.create(level2Org.getName());
                  cells[cntr++] = CellFactory.create("");
                  cells[cntr++] = CellFactory.create("");

                  if (rowBool2)
                  {
                     ratio = ReportQueries.computeAverage(con, ratio,
                                                             ReportQueries.buildCondition(true, true, true, false, false, filterIds, con),
                                                             userAttrId4,
                                                             userAttrId8,
                                                             level2Id,
                                                             null,
                                                             null,
                                                             filterIds,
                                                             reportTime);
                     cells[cntr++] = CellFactory.create((int) Math.round(ratio.doubleValue()) + "");
                     if (limitRecords == 0)
                        cells[cntr++] = CellFactory.create(decode(-711, -5183));
                  }
                  else
                  {
                     cells[cntr++] = CellFactory.create(decode(-711, -5183));
                  }

                  // Passes the level-2 id as the helper's last argument; the pair SQL then binds
                  // attribute 4, attribute 8 and this id.
                  fillRatiosByKeyPairNoRetry(con, results, columnPosition, cntr, userAttrId4, cells, userAttrId8, level2Id);

                  formatter.writeRow(cells);
               }

               // Scans all level-3 ids and keeps only the children of the current level-2
               // organization, so each level-3 row appears under its own parent.
               for (String level3Id : level3Ids)
               {
                  Organization2 level3Org = Organization2.load(context, con, level3Id);

                  // getParentId is called on every level-3 organization here, so one without a
                  // parent makes equals throw NullPointerException.
                  if (level3Org.getParentId().equals(level2Id))
                  {
                     boolean rowBool3 = ReportQueries.hasData(userAttrId4, userAttrId8, level3Id, 3, filterIds, con);
                     if (rowBool3 || ReportQueries.hasWeeklyData(userAttrId4, userAttrId8, level3Id, 3, results, columnPosition, filterIds, con))
                     {
                        cntr = 0;
                        Double ratio = 0.0;

                        cells[cntr++] = userAttr4.db2CellValue(userAttrId4, r.getLocale(), ctx.getTimeZone());
                        cells[cntr++] = userAttr8.db2CellValue(userAttrId8, r.getLocale(), ctx.getTimeZone());
                        cells[cntr++] = CellFactory.create(level2Org.getName());
                        cells[cntr++] = CellFactory.create(level3Org.getName());
                        cells[cntr++] = CellFactory.create("");


                        if (rowBool3)
                        {
                           ratio = ReportQueries.computeAverage(con, ratio,
                                                                   ReportQueries.buildCondition(true, true, true, true, false, filterIds, con),
                                                                   userAttrId4,
                                                                   userAttrId8,
                                                                   level2Id,
                                                                   level3Id,
                                                                   null,
                                                                   filterIds,
                                                                   reportTime);
                           cells[cntr++] = CellFactory.create((int) Math.round(ratio.doubleValue()) + "");
                           if (limitRecords == 0)
                              cells[cntr++] = CellFactory.create(decode(-711, -5183));
                        }
                        else
                        {
                           cells[cntr++] = CellFactory.create(decode(-711, -5183));
                        }

                        // The level-3 id goes into the helper's org4Id parameter; the statement is
                        // buildLevel3Sql.
                        fillRatiosByKeyTriple(con, results, columnPosition, cntr, userAttrId4, cells, userAttrId8, level3Id);

                        formatter.writeRow(cells);
                     }
                  }

                  // level 4 org
                  for (String level4Id : level4Ids)
                  {
                     // Level-4 rows sit under both parents: the check below repeats the level-3
                     // parent test, because this loop runs for every level-3 id, not only matching
                     // ones.
                     Organization2 level4Org = Organization2.load(context, con, level4Id);

                     if (level4Org.getParentId().equals(level3Id) && level3Org.getParentId().equals(level2Id))
                     {
                        boolean rowBool4 = ReportQueries.hasData(userAttrId4, userAttrId8, level4Id, 4, filterIds, con);
                        boolean boolResults4 = ReportQueries.hasWeeklyData(userAttrId4, userAttrId8, level4Id, 4, results, columnPosition, filterIds, con);

                        // Combined with the inner test, a row is written when there is overall
                        // data, or when there is weekly data only and limitRecords is zero. For
                        // example, hasData false with hasWeeklyData true and a non-zero limit
                        // writes nothing.
                        if (rowBool4 || !boolResults4 || limitRecords == 0)
                        {
                           if (rowBool4 || boolResults4)
                           {

                              cntr = 0;
                              Double ratio = 0.0;

                              cells[cntr++] = userAttr4.db2CellValue(userAttrId4, r.getLocale(), ctx.getTimeZone());
                              cells[cntr++] = userAttr8.db2CellValue(userAttrId8, r.getLocale(), ctx.getTimeZone());
                              cells[cntr++] = CellFactory.create(level2Org.getName());
                              cells[cntr++] = CellFactory.create(level3Org.getName());
                              cells[cntr++] = CellFactory.create(level4Org.getName());

                              if (rowBool4 )
                              {
                                 ratio = ReportQueries.computeAverage(con, ratio,
                                                                         ReportQueries.buildCondition(true, true, true, true, true, filterIds, con),
                                                                         userAttrId4,
                                                                         userAttrId8,
                                                                         level2Id,
                                                                         level3Id,
                                                                         level4Id,
                                                                         filterIds,
                                                                         reportTime);
                                 cells[cntr++] = CellFactory.create((int) Math.round(ratio.doubleValue()) + "");
                                 if (limitRecords == 0)
                                    cells[cntr++] = CellFactory.create(decode(-711, -5183));
                              }
                              else
                              {
                                 cells[cntr++] = CellFactory.create(decode(-711, -5183));
                              }

                              // Only the level-4 id is bound by this helper; the two attribute ids
                              // are accepted but buildLevel4Sql has no placeholders for them.
                              fillRatiosByTwoKeys(con, results, columnPosition, cntr, userAttrId4, cells, userAttrId8, level4Id);

                              formatter.writeRow(cells);
                           }
                        }
                     }
                     // When limitRecords is zero, each nested loop stops after its first pass, so
                     // at most one path is walked down to level 4.
                     if (limitRecords == 0) break;
                  }
                  if (limitRecords == 0) break;
               }
               if (limitRecords == 0) break;
            }
            if (limitRecords == 0) break;
         }
         if (limitRecords == 0) break;
      }

      // Closes the report after every row; an exception before this point leaves endReport
      // uncalled.
      formatter.endReport();
   }


   /**
    * Fills one percentage cell for each week column, keyed on a single organization id, and
    * returns the next free cell index. With a non-zero limitRecords it stops after the newest
    * column.
    */
   private final int fillRatiosByTwoKeys(Connection con, int[][] results, int columnPosition, int cnt2, String userAttrId4, CellValue[] cells, String userAttrId8, String org4Id) throws SQLException
   {
      int limitRecords = ReportLimits.getLimit();

      // Runs newest column first to match the header order written in generate.
      for (int i = columnPosition - 1; i >= 0;i--)
      {
         Double ratio = 0.0;

         PreparedStatement ps = null;

         // The statement is prepared again for every column; the week and year values are bound
         // fresh each time.
         ps = con.prepareStatement(buildLevel4Sql(con));
         try
         {
            int parameterIndex = 1;

            // Binding must follow the SQL's placeholder order: week, year and id for the first
            // half, then the first IN list, then the same three for the second half, then the
            // second IN list.
            ps.setInt(parameterIndex++,results[0][i]);
            ps.setInt(parameterIndex++,results[1][i]);
            ps.setString(parameterIndex++,org4Id);

            // bindValues returns the next free index, which must carry into the second half.
            parameterIndex = Utility.bindValues(parameterIndex, ps, filterIds, true);

            ps.setInt(parameterIndex++,results[0][i]);
            ps.setInt(parameterIndex++,results[1][i]);
            ps.setString(parameterIndex++,org4Id);

            Utility.bindValues(parameterIndex, ps, filterIds, true);

            try (ResultSet rs = ps.executeQuery())
            {
               if (rs.next())
               {
                  // Both values come from named result columns; getDouble returns 0 for SQL NULL,
                  // so a null denominator counts as zero.
                  Double numerator = new Double(rs.getDouble(decode(-719, 27075)));
                  Double denominator = new Double(rs.getDouble(decode(-720, 32415)));

                  // A zero denominator gives 0.0 only when limitRecords is zero; otherwise the
                  // division runs as plain double arithmetic.
                  ratio = (denominator == 0.0) ? ((limitRecords != 0) ? (numerator / denominator) : 0.0) : (numerator / denominator);

                  // Turns the fraction into a percentage; for example 3 of 4 gives 75.0, written
                  // as 75 after rounding.
                  ratio = ratio * 100;
               }
            }
         }
         finally
         {
            ps.close();
         }

         // With no result row, the cell shows 0.
         cells[cnt2++] = CellFactory.create((int) Math.round(ratio.doubleValue()) + "");

         if (limitRecords != 0) break;
      }

      return cnt2;
   }

   /**
    * Same column loop as the other fill helpers, but keyed on both attributes and one organization
    * id, with statements closed by try-with-resources.
    */
   private final int fillRatiosByKeyTriple(Connection con, int[][] results, int columnPosition, int cnt2, String userAttrId4, CellValue[] cells, String userAttrId8, String org4Id) throws SQLException
   {
      int limitRecords = ReportLimits.getLimit();

      for (int i = columnPosition - 1; i >= 0;i--)
      {
         Double ratio = 0.0;

         try (PreparedStatement ps = con.prepareStatement(buildLevel3Sql(con)))
         {
            int parameterIndex = 1;

            // Five values per half: week, year, attribute 4, attribute 8 and the organization id,
            // in the order buildLevel3Sql expects.
            ps.setInt(parameterIndex++,results[0][i]);
            ps.setInt(parameterIndex++,results[1][i]);
            ps.setString(parameterIndex++,userAttrId4);
            ps.setString(parameterIndex++,userAttrId8);
            ps.setString(parameterIndex++,org4Id);

            parameterIndex = Utility.bindValues(parameterIndex, ps, filterIds, true);

            ps.setInt(parameterIndex++,results[0][i]);
            ps.setInt(parameterIndex++,results[1][i]);
            ps.setString(parameterIndex++,userAttrId4);
            ps.setString(parameterIndex++,userAttrId8);
            ps.setString(parameterIndex++,org4Id);

            Utility.bindValues(parameterIndex, ps, filterIds, true);

            try (ResultSet rs = ps.executeQuery())
            {
               if (rs.next())
               {
                  Double numerator = new Double(rs.getDouble(decode(-719, 27075)));
                  Double denominator = new Double(rs.getDouble(decode(-720, 32415)));

                  ratio = (denominator == 0.0) ? ((limitRecords != 0) ? (numerator / denominator) : 0.0) : (numerator / denominator);

                  ratio = ratio * 100;
               }
            }

         }

         cells[cnt2++] = CellFactory.create((int) Math.round(ratio.doubleValue()) + "");

         if (limitRecords != 0) break;
      }

      return cnt2;
   }

   /**
    * Level-2 version of the pairing, using buildLevel2Sql; its org3Id parameter receives the
    * level-2 id from generate.
    */
   private int fillRatiosByKeyPairNoRetry(Connection con, int[][] results, int columnPosition, int cnt2, String userAttrId4, CellValue[] cells, String userAttrId8, String org3Id) throws SQLException
   {
      int limitRecords = ReportLimits.getLimit();

      for (int i = columnPosition - 1; i >= 0;i--)
      {

         Double ratio = 0.0;

         // The statement is closed in the finally block; the ResultSet is not closed here
         // separately.
         PreparedStatement ps = null;

         ps = con.prepareStatement(buildLevel2Sql(con));
         try
         {
            int parameterIndex = 1;

            ps.setInt(parameterIndex++,results[0][i]);
            ps.setInt(parameterIndex++,results[1][i]);
            ps.setString(parameterIndex++, userAttrId4);
            ps.setString(parameterIndex++,userAttrId8);
            ps.setString(parameterIndex++,org3Id);

            parameterIndex = Utility.bindValues(parameterIndex, ps, filterIds, true);

            ps.setInt(parameterIndex++,results[0][i]);
            ps.setInt(parameterIndex++,results[1][i]);
            ps.setString(parameterIndex++, userAttrId4);
            ps.setString(parameterIndex++,userAttrId8);
            ps.setString(parameterIndex++,org3Id);

            Utility.bindValues(parameterIndex, ps, filterIds, true);

            // Only the first result row is read; it supplies the two named values for this week
            // column.
            ResultSet rs = ps.executeQuery();
            if (rs.next())
            {
               Double numerator = new Double(rs.getDouble(decode(-719, 27075)));
               Double denominator = new Double(rs.getDouble(decode(-720, 32415)));

               ratio = (denominator == 0.0) ? ((limitRecords != 0) ? (numerator / denominator) : 0.0) : (numerator / denominator);

               ratio = ratio * 100;
            }

         }
         finally
         {
            ps.close();
         }

         cells[cnt2++] = CellFactory.create((int) Math.round(ratio.doubleValue()) + "");

         if (limitRecords != 0) break;
      }

      return cnt2;
   }

   /**
    * Keyed on both attributes with buildAttr4Attr8Sql; four values bound per half.
    */
   private final int fillRatiosByKey(Connection con, int[][] results, int columnPosition, int cnt2, String userAttrId4, CellValue[] cells, String userAttrId8) throws SQLException
   {
      int limitRecords = ReportLimits.getLimit();

      for (int i = columnPosition - 1; i >= 0;i--)
      {
         Double ratio = 0.0;
         PreparedStatement ps = null;

         ps = con.prepareStatement(buildAttr4Attr8Sql(con));
         try
         {
            int parameterIndex = 1;

            ps.setInt(parameterIndex++,results[0][i]);
            ps.setInt(parameterIndex++,results[1][i]);
            ps.setString(parameterIndex++,userAttrId4);
            ps.setString(parameterIndex++,userAttrId8);

            parameterIndex = Utility.bindValues(parameterIndex, ps, filterIds, true);

            ps.setInt(parameterIndex++,results[0][i]);
            ps.setInt(parameterIndex++,results[1][i]);
            ps.setString(parameterIndex++,userAttrId4);
            ps.setString(parameterIndex++,userAttrId8);

            Utility.bindValues(parameterIndex, ps, filterIds, true);

            try (ResultSet rs = ps.executeQuery())
            {
               if (rs.next())
               {
                  Double numerator = new Double(rs.getDouble(decode(-719, 27075)));
                  Double denominator = new Double(rs.getDouble(decode(-720, 32415)));

                  // The zero-denominator choice here is the reverse of the other helpers: it
                  // divides when limitRecords is zero and uses 0.0 otherwise.
                  ratio = (denominator == 0.0) ? ((limitRecords == 0) ? (numerator / denominator) : 0.0) : (numerator / denominator);

                  ratio = ratio * 100;
               }
            }
         }
         finally
         {
            ps.close();
         }

         cells[cnt2++] = CellFactory.create((int) Math.round(ratio.doubleValue()) + "");

         // Stops after the newest column only when limitRecords is zero; otherwise it fills all
         // columnPosition cells.
         if (limitRecords == 0) break;
      }

      return cnt2;
   }


   /**
    * Keyed on attribute 4 alone through buildAttr4Sql; three values bound per half.
    */
   private final int fillRatiosBase(Connection con, int[][] results, int columnPosition, int cnt2, String userAttrId4, CellValue[] cells) throws SQLException
   {
      int limitRecords = ReportLimits.getLimit();

      for (int i = columnPosition - 1; i >= 0;i--)
      {
         Double ratio = 0.0;

         try (PreparedStatement ps = con.prepareStatement(buildAttr4Sql(con)))
         {
            int parameterIndex = 1;

            ps.setInt(parameterIndex++,results[0][i]);
            ps.setInt(parameterIndex++,results[1][i]);
            ps.setString(parameterIndex++, userAttrId4);

            parameterIndex = Utility.bindValues(parameterIndex, ps, filterIds, true);

            ps.setInt(parameterIndex++,results[0][i]);
            ps.setInt(parameterIndex++,results[1][i]);
            ps.setString(parameterIndex++, userAttrId4);

            Utility.bindValues(parameterIndex, ps, filterIds, true);

            try (ResultSet rs = ps.executeQuery())
            {
               if (rs.next())
               {
                  Double numerator = new Double(rs.getDouble(decode(-719, 27075)));
                  Double denominator = new Double(rs.getDouble(decode(-720, 32415)));

                  ratio = (denominator == 0.0) ? ((limitRecords != 0) ? (numerator / denominator) : 0.0) : (numerator / denominator);

                  ratio = ratio * 100;
               }
            }
         }

         cells[cnt2++] = CellFactory.create((int) Math.round(ratio.doubleValue()) + "");

         // With a non-zero limitRecords only the newest column is filled, and later positions in
         // cells are left as they were.
         if (limitRecords != 0) break;
      }

      return cnt2;
   }

   /**
    * Assembles two halves, each with its own dialect-specific combined expression and its own IN
    * clause over filterIds. The placeholder order must match fillRatiosBase: week, year, attribute
    * 4, IN list, then the same again.
    */
   private final String buildAttr4Sql(Connection con)
   {
      StringBuilder sb = new StringBuilder();

      // combine is given two fragments and returns a form suited to the connection's database
      // type; it is resolved again for each statement.
      String firstExpression = DatabaseType.forConnection(con).combine(decode(-737, 28814), decode(-728, 891));
      String secondExpression = DatabaseType.forConnection(con).combine(decode(-706, -4270), decode(-756, -23815));

      // Fragments are appended in a fixed order; moving one changes where the placeholders fall
      // and breaks the binding order in the matching helper.
      sb.append(decode(-713, 5321));
      sb.append(decode(-724, 20895) + firstExpression + decode(-726, 4308));
      sb.append(decode(-710, 8008));
      sb.append(decode(-712, -7326));
      sb.append(decode(-757, 13951));
      sb.append(decode(-705, 13021));
      sb.append(decode(-715, -2256));
      sb.append(decode(-746, 24318));
      sb.append(decode(-707, 14799));
      sb.append(decode(-727, 12846));
      sb.append(decode(-714, 9618));
      sb.append(decode(-732, 4608));

      // The IN list is sized from filterIds at build time, which is why the helpers bind the same
      // set right after the key values.
      Utility.appendInClause(sb, decode(-763, 6361), filterIds);

      // The second half starts here and repeats the key placeholders before its own IN list.
      sb.append(decode(-758, -24573));
      sb.append(decode(-766, 22835) + secondExpression + decode(-755, -19020));
      sb.append(decode(-736, 12955));
      sb.append(decode(-721, -10397));
      sb.append(decode(-725, -19255));
      sb.append(decode(-754, 21801));
      sb.append(decode(-723, 24897));
      sb.append(decode(-761, -29293));
      sb.append(decode(-718, -5645));
      sb.append(decode(-741, 9697));
      sb.append(decode(-753, 27163));
      sb.append(decode(-717, 28529));

      Utility.appendInClause(sb, decode(-768, -21378), filterIds);

      // The closing fragment adds no placeholders, since the helpers bind nothing after the second
      // IN list.
      sb.append(decode(-738, -10616));

      return sb.toString();
   }

   /**
    * Level-3 counterpart of buildAttr4Sql, sharing the prefix and closing fragments and differing
    * in the key fragments. Its placeholders take five values per half for fillRatiosByKeyTriple.
    */
   private final String buildLevel3Sql(Connection con)
   {
      StringBuilder sb = new StringBuilder();

      String firstExpression = DatabaseType.forConnection(con).combine(decode(-737, 28814), decode(-728, 891));
      String secondExpression = DatabaseType.forConnection(con).combine(decode(-706, -4270), decode(-756, -23815));

      sb.append(decode(-713, 5321));
      sb.append(decode(-724, 20895) + firstExpression + decode(-726, 4308));
      sb.append(decode(-731, -18506));
      sb.append(decode(-712, -7326));
      sb.append(decode(-757, 13951));
      sb.append(decode(-705, 13021));
      sb.append(decode(-715, -2256));
      sb.append(decode(-746, 24318));
      sb.append(decode(-767, 9402));
      sb.append(decode(-752, -30849));
      sb.append(decode(-732, 4608));

      Utility.appendInClause(sb, decode(-763, 6361), filterIds);

      sb.append(decode(-758, -24573));
      sb.append(decode(-766, 22835) + secondExpression + decode(-755, -19020));
      sb.append(decode(-736, 12955));
      sb.append(decode(-721, -10397));
      sb.append(decode(-725, -19255));
      sb.append(decode(-735, 30647));
      sb.append(decode(-742, -12322));
      sb.append(decode(-750, -6759));
      sb.append(decode(-760, 8726));
      sb.append(decode(-744, -19119));
      sb.append(decode(-740, 9472));

      Utility.appendInClause(sb, decode(-768, -21378), filterIds);

      sb.append(decode(-738, -10616));

      return sb.toString();
   }

   /**
    * Level-2 statement for fillRatiosByKeyPairNoRetry, also taking five values per half; it
    * differs from buildLevel3Sql only in the key fragments.
    */
   private final String buildLevel2Sql(Connection con)
   {
      StringBuilder sb = new StringBuilder();

      String firstExpression = DatabaseType.forConnection(con).combine(decode(-737, 28814), decode(-728, 891));
      String secondExpression = DatabaseType.forConnection(con).combine(decode(-706, -4270), decode(-756, -23815));

      sb.append(decode(-713, 5321));
      sb.append(decode(-724, 20895) + firstExpression + decode(-726, 4308));
      sb.append(decode(-731, -18506));
      sb.append(decode(-712, -7326));
      sb.append(decode(-757, 13951));
      sb.append(decode(-705, 13021));
      sb.append(decode(-715, -2256));
      sb.append(decode(-746, 24318));
      sb.append(decode(-767, 9402));
      sb.append(decode(-747, 24607));
      sb.append(decode(-714, 9618));
      sb.append(decode(-732, 4608));

      Utility.appendInClause(sb, decode(-763, 6361), filterIds);

      sb.append(decode(-758, -24573));
      sb.append(decode(-766, 22835) + secondExpression + decode(-755, -19020));
      sb.append(decode(-736, 12955));
      sb.append(decode(-721, -10397));
      sb.append(decode(-725, -19255));
      sb.append(decode(-735, 30647));
      sb.append(decode(-742, -12322));
      sb.append(decode(-750, -6759));
      sb.append(decode(-760, 8726));
      sb.append(decode(-734, -19546));
      sb.append(decode(-748, 25714));
      sb.append(decode(-740, 9472));

      Utility.appendInClause(sb, decode(-768, -21378), filterIds);

      sb.append(decode(-738, -10616));

      return sb.toString();
   }

   /**
    * Statement for fillRatiosByKey, taking four values per half: week, year, attribute 4 and
    * attribute 8.
    */
   private final String buildAttr4Attr8Sql(Connection con)
   {
      StringBuilder sb = new StringBuilder();

      String firstExpression = DatabaseType.forConnection(con).combine(decode(-737, 28814), decode(-728, 891));
      String secondExpression = DatabaseType.forConnection(con).combine(decode(-706, -4270), decode(-756, -23815));

      sb.append(decode(-713, 5321));
      sb.append(decode(-724, 20895) + firstExpression + decode(-726, 4308));
      sb.append(decode(-731, -18506));
      sb.append(decode(-712, -7326));
      sb.append(decode(-757, 13951));
      sb.append(decode(-705, 13021));
      sb.append(decode(-715, -2256));
      sb.append(decode(-746, 24318));
      sb.append(decode(-767, 9402));
      sb.append(decode(-727, 12846));
      sb.append(decode(-714, 9618));
      sb.append(decode(-732, 4608));

      Utility.appendInClause(sb, decode(-763, 6361), filterIds);

      sb.append(decode(-758, -24573));
      sb.append(decode(-766, 22835) + secondExpression + decode(-755, -19020));
      sb.append(decode(-736, 12955));
      sb.append(decode(-721, -10397));
      sb.append(decode(-725, -19255));
      sb.append(decode(-735, 30647));
      sb.append(decode(-742, -12322));
      sb.append(decode(-750, -6759));
      sb.append(decode(-760, 8726));
      sb.append(decode(-759, -31228));
      sb.append(decode(-748, 25714));
      sb.append(decode(-740, 9472));

      Utility.appendInClause(sb, decode(-768, -21378), filterIds);

      sb.append(decode(-738, -10616));

      return sb.toString();
   }

   /**
    * Shortest builder: each half carries only week, year and one organization id before its IN
    * list, matching fillRatiosByTwoKeys.
    */
   private final String buildLevel4Sql(Connection con)
   {
      StringBuilder sb = new StringBuilder();

      String firstExpression = DatabaseType.forConnection(con).combine(decode(-737, 28814), decode(-728, 891));
      String secondExpression = DatabaseType.forConnection(con).combine(decode(-706, -4270), decode(-756, -23815));

      sb.append(decode(-713, 5321));
      sb.append(decode(-724, 20895) + firstExpression + decode(-726, 4308));
      sb.append(decode(-731, -18506));
      sb.append(decode(-712, -7326));
      sb.append(decode(-757, 13951));
      sb.append(decode(-705, 13021));
      sb.append(decode(-715, -2256));
      sb.append(decode(-749, 4318));

      Utility.appendInClause(sb, decode(-763, 6361), filterIds);

      sb.append(decode(-758, -24573));
      sb.append(decode(-766, 22835) + secondExpression + decode(-755, -19020));
      sb.append(decode(-736, 12955));
      sb.append(decode(-721, -10397));
      sb.append(decode(-725, -19255));
      sb.append(decode(-735, 30647));
      sb.append(decode(-742, -12322));
      sb.append(decode(-745, -17188));

      Utility.appendInClause(sb, decode(-768, -21378), filterIds);

      sb.append(decode(-738, -10616));

      return sb.toString();
   }

   // Decodes and caches the string constant stored under the given index
   private static String decode(int index, int key)
   {
      // Maps the caller's index to a slot. XOR with 0xfffffd15 then masking to 16 bits turns -705
      // into 42 and -768 into 21, and every index from -705 to -768 lands in 0..63.
      int slot = (index ^ 0xfffffd15) & 0xffff;
      // First use unmasks and stores the string, and later calls return the cached instance; two
      // threads arriving together may both unmask the same slot.
      if (decodedStrings[slot] == null)
      {
         char[] chars = encodedStrings[slot].toCharArray();
         int seed;
         // The low byte of the first stored char picks a seed from a fixed 256-entry table, so the
         // same key unmasks differently depending on the string.
         switch (chars[0] & 0xff)
         {
            case 0: seed = 175; break;
            case 1: seed = 132; break;
            case 2: seed = 211; break;
            case 3: seed = 243; break;
            case 4: seed = 130; break;
            case 5: seed = 134; break;
            case 6: seed = 161; break;
            case 7: seed = 220; break;
            case 8: seed = 68; break;
            case 9: seed = 199; break;
            case 10: seed = 85; break;
            case 11: seed = 213; break;
            case 12: seed = 102; break;
            case 13: seed = 242; break;
            case 14: seed = 140; break;
            case 15: seed = 148; break;
            case 16: seed = 219; break;
            case 17: seed = 103; break;
            case 18: seed = 13; break;
            case 19: seed = 248; break;
            case 20: seed = 39; break;
            case 21: seed = 177; break;
            case 22: seed = 174; break;
            case 23: seed = 197; break;
            case 24: seed = 194; break;
            case 25: seed = 165; break;
            case 26: seed = 154; break;
            case 27: seed = 110; break;
            case 28: seed = 84; break;
            case 29: seed = 226; break;
            case 30: seed = 232; break;
            case 31: seed = 55; break;
            case 32: seed = 135; break;
            case 33: seed = 234; break;
            case 34: seed = 101; break;
            case 35: seed = 166; break;
            case 36: seed = 15; break;
            case 37: seed = 146; break;
            case 38: seed = 26; break;
            case 39: seed = 185; break;
            case 40: seed = 73; break;
            case 41: seed = 250; break;
            case 42: seed = 237; break;
            case 43: seed = 19; break;
            case 44: seed = 108; break;
            case 45: seed = 153; break;
            case 46: seed = 11; break;
            case 47: seed = 10; break;
            case 48: seed = 252; break;
            case 49: seed = 83; break;
            case 50: seed = 113; break;
            case 51: seed = 72; break;
            case 52: seed = 107; break;
            case 53: seed = 29; break;
            case 54: seed = 238; break;
            case 55: seed = 176; break;
            case 56: seed = 95; break;
            case 57: seed = 40; break;
            case 58: seed = 150; break;
            case 59: seed = 51; break;
            case 60: seed = 180; break;
            case 61: seed = 118; break;
            case 62: seed = 216; break;
            case 63: seed = 59; break;
            case 64: seed = 65; break;
            case 65: seed = 124; break;
            case 66: seed = 164; break;
            case 67: seed = 20; break;
            case 68: seed = 22; break;
            case 69: seed = 136; break;
            case 70: seed = 230; break;
            case 71: seed = 227; break;
            case 72: seed = 178; break;
            case 73: seed = 90; break;
            case 74: seed = 214; break;
            case 75: seed = 6; break;
            case 76: seed = 104; break;
            case 77: seed = 5; break;
            case 78: seed = 218; break;
            case 79: seed = 62; break;
            case 80: seed = 246; break;
            case 81: seed = 27; break;
            case 82: seed = 129; break;
            case 83: seed = 44; break;
            case 84: seed = 193; break;
            case 85: seed = 38; break;
            case 86: seed = 203; break;
            case 87: seed = 200; break;
            case 88: seed = 33; break;
            case 89: seed = 74; break;
            case 90: seed = 171; break;
            case 91: seed = 98; break;
            case 92: seed = 159; break;
            case 93: seed = 184; break;
            case 94: seed = 25; break;
            case 95: seed = 121; break;
            case 96: seed = 32; break;
            case 97: seed = 205; break;
            case 98: seed = 109; break;
            case 99: seed = 14; break;
            case 100: seed = 151; break;
            case 101: seed = 207; break;
            case 102: seed = 48; break;
            case 103: seed = 2; break;
            case 104: seed = 115; break;
            case 105: seed = 47; break;
            case 106: seed = 50; break;
            case 107: seed = 120; break;
            case 108: seed = 127; break;
            case 109: seed = 21; break;
            case 110: seed = 244; break;
            case 111: seed = 128; break;
            case 112: seed = 76; break;
            case 113: seed = 58; break;
            case 114: seed = 167; break;
            case 115: seed = 30; break;
            case 116: seed = 142; break;
            case 117: seed = 201; break;
            case 118: seed = 215; break;
            case 119: seed = 187; break;
            case 120: seed = 23; break;
            case 121: seed = 170; break;
            case 122: seed = 141; break;
            case 123: seed = 89; break;
            case 124: seed = 123; break;
            case 125: seed = 52; break;
            case 126: seed = 222; break;
            case 127: seed = 172; break;
            case 128: seed = 192; break;
            case 129: seed = 198; break;
            case 130: seed = 145; break;
            case 131: seed = 221; break;
            case 132: seed = 138; break;
            case 133: seed = 82; break;
            case 134: seed = 189; break;
            case 135: seed = 3; break;
            case 136: seed = 196; break;
            case 137: seed = 56; break;
            case 138: seed = 240; break;
            case 139: seed = 112; break;
            case 140: seed = 81; break;
            case 141: seed = 43; break;
            case 142: seed = 46; break;
            case 143: seed = 37; break;
            case 144: seed = 249; break;
            case 145: seed = 209; break;
            case 146: seed = 179; break;
            case 147: seed = 75; break;
            case 148: seed = 223; break;
            case 149: seed = 254; break;
            case 150: seed = 239; break;
            case 151: seed = 255; break;
            case 152: seed = 188; break;
            case 153: seed = 45; break;
            case 154: seed = 41; break;
            case 155: seed = 168; break;
            case 156: seed = 54; break;
            case 157: seed = 139; break;
            case 158: seed = 122; break;
            case 159: seed = 92; break;
            case 160: seed = 1; break;
            case 161: seed = 93; break;
            case 162: seed = 96; break;
            case 163: seed = 251; break;
            case 164: seed = 183; break;
            case 165: seed = 94; break;
            case 166: seed = 149; break;
            case 167: seed = 66; break;
            case 168: seed = 229; break;
            case 169: seed = 34; break;
            case 170: seed = 86; break;
            case 171: seed = 16; break;
            case 172: seed = 212; break;
            case 173: seed = 156; break;
            case 174: seed = 63; break;
            case 175: seed = 206; break;
            case 176: seed = 61; break;
            case 177: seed = 195; break;
            case 178: seed = 8; break;
            case 179: seed = 69; break;
            case 180: seed = 105; break;
            case 181: seed = 18; break;
            case 182: seed = 236; break;
            case 183: seed = 247; break;
            case 184: seed = 169; break;
            case 185: seed = 79; break;
            case 186: seed = 12; break;
            case 187: seed = 144; break;
            case 188: seed = 70; break;
            case 189: seed = 235; break;
            case 190: seed = 173; break;
            case 191: seed = 111; break;
            case 192: seed = 35; break;
            case 193: seed = 133; break;
            case 194: seed = 36; break;
            case 195: seed = 64; break;
            case 196: seed = 28; break;
            case 197: seed = 116; break;
            case 198: seed = 126; break;
            case 199: seed = 106; break;
            case 200: seed = 49; break;
            case 201: seed = 152; break;
            case 202: seed = 204; break;
            case 203: seed = 163; break;
            case 204: seed = 202; break;
            case 205: seed = 160; break;
            case 206: seed = 191; break;
            case 207: seed = 190; break;
            case 208: seed = 162; break;
            case 209: seed = 78; break;
            case 210: seed = 88; break;
            case 211: seed = 186; break;
            case 212: seed = 24; break;
            case 213: seed = 228; break;
            case 214: seed = 97; break;
            case 215: seed = 155; break;
            case 216: seed = 87; break;
            case 217: seed = 53; break;
            case 218: seed = 241; break;
            case 219: seed = 131; break;
            case 220: seed = 119; break;
            case 221: seed = 91; break;
            case 222: seed = 147; break;
            case 223: seed = 125; break;
            case 224: seed = 71; break;
            case 225: seed = 233; break;
            case 226: seed = 245; break;
            case 227: seed = 42; break;
            case 228: seed = 253; break;
            case 229: seed = 114; break;
            case 230: seed = 67; break;
            case 231: seed = 9; break;
            case 232: seed = 182; break;
            case 233: seed = 143; break;
            case 234: seed = 137; break;
            case 235: seed = 17; break;
            case 236: seed = 225; break;
            case 237: seed = 99; break;
            case 238: seed = 158; break;
            case 239: seed = 77; break;
            case 240: seed = 31; break;
            case 241: seed = 217; break;
            case 242: seed = 100; break;
            case 243: seed = 117; break;
            case 244: seed = 210; break;
            case 245: seed = 157; break;
            case 246: seed = 208; break;
            case 247: seed = 181; break;
            case 248: seed = 60; break;
            case 249: seed = 4; break;
            case 250: seed = 80; break;
            case 251: seed = 231; break;
            case 252: seed = 57; break;
            case 253: seed = 0; break;
            case 254: seed = 224; break;
            default: seed = 7; break;
         }
         // Even positions start from the key's low byte minus the seed, wrapped into 0..255. With
         // key 5321 (0x14C9) that is 201 minus the seed.
         int evenKey = (key & 0xff) - seed;
         if (evenKey < 0)
         {
            evenKey += 256;
         }
         // Odd positions start from bits 8 to 15 of the key minus the seed, also wrapped; with key
         // 5321 that is 20 minus the seed, plus 256 if negative.
         int oddKey = ((key & 0xffff) >>> 8) - seed;
         if (oddKey < 0)
         {
            oddKey += 256;
         }
         // Two independent key streams alternate over the chars, so each char depends on the
         // earlier chars of the same parity.
         for (int position = 0; position < chars.length; position++)
         {
            if (position % 2 == 0)
            {
               chars[position] = (char) (chars[position] ^ evenKey);
               // The key is rotated right by three within eight bits and mixed with the char just
               // produced, so a wrong char spoils every later char of the same parity.
               evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
            }
            else
            {
               chars[position] = (char) (chars[position] ^ oddKey);
               oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
            }
         }
         // Interned and cached, so repeated calls with the same index return the identical String
         // object.
         decodedStrings[slot] = new String(chars).intern();
      }
      return decodedStrings[slot];
   }
}
