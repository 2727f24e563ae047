/*
 * Renders an HTML page that lists a user's course records and, when resource settings are enabled,
 * the resources tied to that user, followed by navigation buttons. execute picks whose records to
 * show from an admin Y/N flag and turns an optional year parameter into a start-of-year window. It
 * then hands the shared page buffer to appendCourseList and appendResourceList; each runs a
 * prepared query, writes table rows and returns how many rows passed its status filters. Those
 * counts decide which button blocks execute appends. Query texts, markup pieces and bundle keys
 * come from decodeString, which decodes and caches entries of a table that the static initializer
 * fills when the class loads.
 */
package com.lorlator.custom.m.d;

import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;
import com.lorlator.hierarchy.Clock;
import com.lorlator.appl.Permissions.AccessRight;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.transcript.DateFormatter;
import com.lorlator.util.EKPDate;
import com.lorlator.util.HtmlUtil;
import com.lorlator.util.LayoutUtil;
import com.lorlator.util.BooleanStrings;
import com.lorlator.util.TitleAndId;
import com.lorlator.util.MessageBundle;
import com.lorlator.view.widget.ColoredLink;
import com.lorlator.view.widget.HeaderCell;
import com.lorlator.view.form.SelectField;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.H2;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.P;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.THead;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

/**
 * Abstract, but it declares no abstract method, so a concrete subclass needs to add nothing; all
 * listing logic sits in static helpers plus the execute entry point.
 */
abstract class AbstractLdsListTran implements Transaction {

   /**
    * Shared empty-string value: execute uses it as the default for the range parameter, then
    * compares against it to decide whether a date window applies.
    */
   protected static final String							EMPTY							= "";

   /**
    * Stored, still-encoded entries built once by the static initializer; decodeString reads this
    * array by slot and never writes to it.
    */
   private static final String[]							decodedStrings;
   /**
    * Lazily filled cache parallel to decodedStrings, with the same 110 slots; a null slot means
    * that entry has not been decoded yet.
    */
   private static final String[]							decodeCache;

   /**
    * Protected, so only subclasses and the package create instances; nothing is set up per
    * instance because all state is static.
    */
   protected AbstractLdsListTran() {
   }

   /**
    * Returns a fresh 16-element array on each call; buildCourseTypeSelect turns each entry into
    * one option whose value and visible text are the same string.
    */
   private static final String[] getCourseTypes() {
      return new String[] { decodeString(-14705, 6930), decodeString(-14593, -2645), decodeString(-14599, -3940), decodeString(-14668, -32023), decodeString(-14709, -22057), decodeString(-14594, -4682),
         decodeString(-14694, 23521), decodeString(-14678, -9184), decodeString(-14667, -10790), decodeString(-14711, -12610), decodeString(-14645, -26618), decodeString(-14625, 11740),
         decodeString(-14650, 23763), decodeString(-14686, 12186), decodeString(-14714, 10281), decodeString(-14704, 10472) };
   }

   /**
    * Supplies the course query for appendCourseList, which binds two parameters, both to the user
    * key, and reads columns 1 through 9 and 11 through 18; the query text and those reads must
    * change together.
    */
   protected static final String getSearchSql() {
      return decodeString(-14602, -18899);
   }

   /**
    * All output goes into the context's page buffer, and the SQL helpers write into that same
    * buffer, so their tables land between the heading and the buttons in the order they are
    * called.
    */
   @Override
   public void execute(TransactionContext context) throws SQLException {

      String resourceURL, dateRange;
      String activeType;
      int recordCount, resourceCount;
      String searchKey;
      UserSession userSession;

      userSession = context.getUserSession();
      ResourceBundle bundle = context.getBundle();
      StringBuilder page = context.getPageBuffer();
      // Both stay null when no range parameter is given, which turns off the date filter in both
      // list helpers, since they test only startDate for null.
      Timestamp startDate = null, endDate = null;

      // The header is written before any query runs, so if a SQLException is thrown the buffer
      // already holds it.
      LayoutUtil.addHeader(page, context.getContextManager(), context);
      // A non-null marker from LdsSearchResult changes the button layout below and also makes each
      // list helper stop after its first shown row.
      searchKey = LdsSearchResult.getMarker();

      try {

         // user whose records are listed
         final String userKey;
         // An admin view lists the user chosen in the session, while anyone else sees their own
         // records. isAdmin rereads the same request parameter on each call, so every later check
         // sees the same flag.
         if (isAdmin(context))
            userKey = userSession.getSelectedUserId();
         else
            userKey = userSession.getUserId();

         page.append(new BR());
         page.append(decodeString(-14699, -16990));
         // In the admin case getHeading loads the selected user's name from the database, so this
         // step can already throw SQLException.
         page.append(new H2(getHeading(context)));

         // This extra text is added only in the user's own, non-admin view.
         if (!isAdmin(context)) {
            page.append(decodeString(-14656, -12787));
         }

         // spacing between heading and results
         page.append(new BR());
         page.append(new BR());

         // Label of the button that returns to the home transaction; both button blocks below
         // reuse it.
         activeType = bundle.getString(decodeString(-14717, 11575));
         // getHomeTransaction picks the target transaction from the admin flag, the manager role
         // and the menu right.
         resourceURL = context.getTransactionUrl(getHomeTransaction(context));
         // The same parameter name is the name of the select built in buildCourseTypeSelect, so
         // the option the user picks arrives here; EMPTY means no choice was made.
         dateRange = context.getStringParameter(decodeString(-14700, -5169), EMPTY);

         // yearStart parses the value with Integer.parseInt, so a non-numeric value throws
         // NumberFormatException here. With the value parsed to N, startDate is midnight on
         // January 1 of year N and endDate midnight on January 1 of year N plus one.
         if (!dateRange.equals(EMPTY)) {
            startDate = yearStart(dateRange, 0);
            endDate = yearStart(dateRange, 1);
         }

         page.append(decodeString(-14715, -22220));
         // countCourses renders the whole course table into the page buffer. It returns the number
         // of rows that passed the status filters, not how many were displayed.
         recordCount = countCourses(context, userKey, isAdmin(context), dateRange, startDate, endDate);
         // isRestricted is true when resource settings are not disabled, so the resource table and
         // the extra button appear only then.
         if (isRestricted(context)) {
            resourceCount = appendResourceList(context, userKey, isAdmin(context), startDate, endDate);
            // A zero count means appendResourceList wrote nothing at all, so the fallback text is
            // added here; its message part reuses the keys of the empty-list text in
            // appendCourseList.
            if (resourceCount == 0) {
               // same heading as appendResourceList prints
               page.append(decodeString(-14632, -31968)).append(decodeString(-14630, -10100)).append(bundle.getString(decodeString(-14673, 27417))).append(decodeString(-14687, 20582));
               page.append(decodeString(-14653, -3905)).append(bundle.getString(decodeString(-14693, -24957))).append(decodeString(-14643, -23360));
            }
         }
         // This block appears when at least one course row passed the status filters, even if the
         // date window then hid every one of them.
         if (recordCount > 0) {
            page.append(decodeString(-14692, -30180));
            HtmlUtil.appendButton(page, activeType, decodeString(-14685, -7569) + resourceURL + "");
            page.append(decodeString(-14598, -20942));
            if (isRestricted(context)) {
               // Both button URLs carry the user key twice, raw and encoded by the session, plus
               // the admin flag as Y or N. The two URLs differ only in their leading part.
               HtmlUtil.appendButton(page, bundle.getString(decodeString(-14718, 13119)), decodeString(-14685, -7569) + context.getContextManager().buildUrl(decodeString(-14669, -13033) + userKey + decodeString(-14636, -13274) + context.getUserSession().encodeUserId(userKey) + decodeString(-14691, 1544) + BooleanStrings.toYn(isAdmin(context))) + "");
               page.append(decodeString(-14598, -20942));
            }
            HtmlUtil.appendButton(page, bundle.getString(decodeString(-14655, 7740)), decodeString(-14685, -7569) + context.getContextManager().buildUrl(decodeString(-14627, 9779) + userKey + decodeString(-14636, -13274) + context.getUserSession().encodeUserId(userKey) + decodeString(-14691, 1544) + BooleanStrings.toYn(isAdmin(context))) + "");
            page.append(decodeString(-14631, 32342));
         }
         // Runs when no course rows were counted, or whenever the marker is set, so with the
         // marker set and courses present both button blocks appear on the page.
         if (recordCount <= 0 || searchKey != null) {
            page.append(decodeString(-14676, 10985));
            HtmlUtil.appendButton(page, activeType, decodeString(-14685, -7569) + resourceURL + "");
            page.append(decodeString(-14598, -20942));
            if (isRestricted(context)) {
               HtmlUtil.appendButton(page, bundle.getString(decodeString(-14718, 13119)), decodeString(-14685, -7569) + context.getContextManager().buildUrl(decodeString(-14669, -13033) + userKey + decodeString(-14636, -13274) + context.getUserSession().encodeUserId(userKey) + decodeString(-14691, 1544) + BooleanStrings.toYn(isAdmin(context))) + "");
            }
            page.append(decodeString(-14708, -27251));
         }
         page.append(decodeString(-14631, 32342));
         page.append(decodeString(-14597, -54));
      } catch (SQLException e) {
         // toSqlException returns its argument unchanged, so the original exception and its stack
         // trace reach the caller.
         throw toSqlException(e);
      }
   } // end of execute

   /**
    * Admin views go to one of two fixed transactions depending on whether the session user is a
    * manager. Otherwise a user holding the LEARN_MENU right gets a fixed transaction and everyone
    * else gets the home transaction from their profile.
    */
   protected static final String getHomeTransaction(TransactionContext context) {
      if (isAdmin(context))
         return (context.getUserSession().isManager()) ? decodeString(-14719, 5302) : decodeString(-14626, -15505);

      return (context.getAccessControl().hasRight(AccessRight.LEARN_MENU)) ? decodeString(-14641, 28549) : (context.getUserSession().getProfile()).getHomeTx();
   }

   /**
    * Admin headings format the bundle pattern with the selected user, loaded through the context's
    * connection and formatted by formatNameAndPid; other users get a fixed bundle text.
    */
   protected static final String getHeading(TransactionContext context) {
      ResourceBundle bundle = context.getBundle();

      return isAdmin(context)
             ? MessageFormat.format(bundle.getString(decodeString(-14603, 11648)), context.getContextManager().getNameFormatter().formatNameAndPid(UserName.load(context.getConnection(), context.getUserSession().getSelectedUserId())))
             : bundle.getString(decodeString(-14663, -7101));
   }

   /**
    * Reads a Y/N request parameter, so the admin view depends only on that flag; renderFilterForm
    * writes the same parameter name back as a hidden input.
    */
   protected static final boolean isAdmin(TransactionContext context) {
      return context.getYnParameter(decodeString(-14690, -26319));
   }

   /**
    * Returns true when the resource settings in the system configuration are not disabled.
    */
   protected static final boolean isRestricted(TransactionContext context) {
      return !context.getContextManager().getSystemConfig().getResourceSettings().isDisabled();
   }

   /**
    * Delegates with the context's own page buffer, so a call has every side effect of
    * appendCourseList, not just counting.
    */
   protected static final int countCourses(TransactionContext context, String userKey, boolean includeEvals, String courseTypeValue, Timestamp startDate, Timestamp endDate) throws SQLException {
      return appendCourseList(context.getPageBuffer(), context, userKey, includeEvals, courseTypeValue, startDate, endDate);
   }

   /**
    * Runs the course query for userKey and writes one table into page. Each row first passes
    * status filters and is counted; the first counted row writes the notice, the filter form and
    * the table head. The row is then tested against the date window, may open a group row, and,
    * unless it is a ROOT row with the marker null, gets a detail row with code link, start, end,
    * status and title. The returned count drives the buttons in execute.
    */
   protected static final int appendCourseList(StringBuilder page, TransactionContext context, String userKey, boolean includeEvals, String courseTypeValue, Timestamp startDate, Timestamp endDate)
      throws SQLException {

      ResourceBundle bundle = context.getBundle();
      // A non-null marker keeps denied-approval rows, ignores the upper date bound, lists only the
      // first heading and the first course type, keeps ROOT detail rows and stops after the first
      // detail row.
      String descGroupValue = LdsSearchResult.getMarker();
      final ContextManager contextManager = context.getContextManager();
      // Holds the start date of the most recent ROOT row; later rows with a URL are measured
      // against it in the date window.
      Timestamp previousCourseStartDate = null;
      int recordCount = 0;
      int shownCount = 0;
      // The alternating colour starts as the lower-cased first colour entry and toggles after
      // group rows and detail rows.
      String rowColour = decodeString(-14682, 17432).toLowerCase();
      Connection con = context.getConnection();
      String linkTarget = "";

      // The outer finally closes the statement and the inner one the result set, so both are
      // released even if rendering throws.
      PreparedStatement stmt = con.prepareStatement(getSearchSql());
      try {
         stmt.setString(1, userKey);
         // the query takes the user key twice
         stmt.setString(2, userKey);

         final ResultSet rs = stmt.executeQuery();

         try {
            String prevGroup = "";
            String prevCode = "";
            while (rs.next()) {
               // Column 8 holds the status as an ordinal of CourseStatus.
               int statusIndex = rs.getInt(8);
               // status numbers beyond the known values count as UNKNOWN
               if (statusIndex >= CourseStatus.values().length)
                  statusIndex = CourseStatus.UNKNOWN.ordinal();
               CourseStatus courseStatus = CourseStatus.values()[statusIndex];
               // Administrative entries are dropped before counting, so they never add to
               // recordCount.
               if (courseStatus == CourseStatus.ADMINISTRATIVE_ENTRY)
                  continue;
               if (courseStatus == CourseStatus.APPROVAL_DENIED && descGroupValue == null)
                  continue;

               // The table head and the filter form are written on the first counted row, so an
               // empty result writes no table, and the closing markup after the loop is guarded by
               // the same count.
               if (++recordCount == 1) {
                  if (context.getContextManager().getSiteSettings().showNotice.isOn()) {
                     // The centred notice paragraph appears only when the site setting is on.
                     page.append(new P().setAlign(decodeString(-14637, 23310)).addElement(bundle.getString(decodeString(-14677, 24397))));
                  }
                  page.append(new BR());
                  // The select receives the current choice so the matching option is pre-selected;
                  // its label goes in a separate cell beside the form.
                  SelectField select = buildCourseTypeSelect(context, courseTypeValue, bundle.getString(decodeString(-14720, -5683)));
                  page.append(new Table()
                     .addElement(new TR()
                        .addElement(new TD().addElement(select.getLabel()).setVAlign(decodeString(-14706, -5412)))
                        .addElement(new TD().addElement(renderFilterForm(context, select, includeEvals)).setVAlign(decodeString(-14706, -5412))))
                     .toString());
                  page.append(decodeString(-14600, 17667));
                  TR headRow = new TR();
                  String[] headings = { bundle.getString(decodeString(-14659, -32525)), bundle.getString(decodeString(-14703, 30780)),
                     bundle.getString(decodeString(-14596, -23556)), bundle.getString(decodeString(-14710, -22254)),
                     bundle.getString(decodeString(-14680, -27574)) };
                  // Up to five header cells are written; with the marker set the loop stops after
                  // the first.
                  for (String heading : headings) {
                     headRow.addElement(new HeaderCell(heading).setAlign(decodeString(-14637, 23310)).setClass(decodeString(-14604, 12136)));
                     if (descGroupValue != null)
                        break;
                  }
                  headRow.setClass(decodeString(-14604, 12136));
                  page.append(new THead().addElement(headRow).toString());
                  // Link target text from the bundle, used on every group link and course link
                  // written below.
                  linkTarget = bundle.getString(decodeString(-14688, -23522));
                  page.append(decodeString(-14652, -29840));
               }

               // Columns 1 and 4 are trimmed with no null check, so the query must not return null
               // in them.
               String courseCode = rs.getString(1).trim();
               // A null group falls back to a fixed placeholder, which is compared again below so
               // that group rows for ungrouped entries carry no link.
               String group = StringUtils.defaultString(rs.getString(2), decodeString(-14683, 25901)).trim();
               String url = rs.getString(3);
               // A null URL marks a row that never opens a group row and is measured by its own
               // start date in the date window.
               boolean noUrl = url == null;
               String courseKey = rs.getString(4).trim();
               String courseTitle = rs.getString(5);
               Timestamp courseStartDate = rs.getTimestamp(6);
               Timestamp courseEndDate = rs.getTimestamp(7);
               // Column 9 holds the module label; Module.fromLabel maps it to the type that
               // decides date display and which title is shown.
               Module courseTypePage = Module.fromLabel(rs.getString(9));
               // Code shown in the course link instead of column 1 when the status is SHARED.
               String sharedCode = StringUtils.defaultString(rs.getString(11)).trim();
               boolean isResource = courseStatus == CourseStatus.RESOURCE;
               String resourceTitle = StringUtils.defaultString(rs.getString(13), "");
               String title14 = rs.getString(14);
               // Column 14 wins when not null, otherwise column 12, or empty when both are null;
               // the English title follows the same rule with columns 17 and 16.
               String alternateTitle = title14 == null ? StringUtils.defaultString(rs.getString(12), "") : title14;
               String groupParam = rs.getString(15);
               String title17 = rs.getString(17);
               String englishTitle = title17 == null ? StringUtils.defaultString(rs.getString(16), "") : title17;
               String groupDetail = rs.getString(18);
               // This runs before the date test, so a ROOT row the window later skips still sets
               // the date used for the rows after it.
               if (courseTypePage == Module.ROOT)
                  previousCourseStartDate = courseStartDate;

               // Example: a row with a URL that follows a ROOT row whose start lies after endDate
               // is skipped, with the marker null, even if its own start is inside the window,
               // because it is measured by the ROOT date. A null or to-be-confirmed date,
               // including no earlier ROOT row, counts as the current time from Clock.
               if (startDate != null) {
                  Timestamp effectiveDate = noUrl ? courseStartDate : previousCourseStartDate;
                  if (effectiveDate == null || effectiveDate.equals(EKPDate.toBeConfirmed()))
                     effectiveDate = Clock.now();
                  // Rows before the start bound are skipped; rows after the end bound only when
                  // the marker is null. A date exactly equal to either bound passes both tests and
                  // is kept.
                  if (startDate.after(effectiveDate))
                     continue;
                  if (endDate.before(effectiveDate) && descGroupValue == null)
                     continue;
               }

               // group row, written when the group changes
               if ((!prevGroup.equals(group) || contextManager.getCourseMatcher().matches(prevCode, courseCode)) && !noUrl) {
                  prevGroup = group;
                  prevCode = courseCode;
                  page.append(decodeString(-14595, 31517)).append(rowColour).append(decodeString(-14654, -3870)).append(rowColour).append("");
                  // Rows with the placeholder group get a group row with no link, just the URL
                  // text and the resource title.
                  if (!group.equals(decodeString(-14683, 25901))) {
                     page.append(decodeString(-14658, 6154)).append(context.getContextManager().buildUrl(decodeString(-14702, 17516))).append(group);
                     // The group link carries the group, the admin flag as Y or N, the group
                     // parameter and the group detail, then the row's URL, encoded by Guava's
                     // form-parameter escaper so it stays one parameter value.
                     page.append(decodeString(-14691, 1544)).append(BooleanStrings.toYn(includeEvals)).append(decodeString(-14696, -18574) + groupParam).append(decodeString(-14633, -26991) + groupDetail);
                     page.append(decodeString(-14707, -12984)).append(UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(url)));
                     page.append(decodeString(-14665, 25013)).append(linkTarget).append(decodeString(-14716, -15586));
                     page.append(decodeString(-14713, -472));
                  }
                  page.append(url).append(decodeString(-14681, -14575)).append(rowColour).append("" + resourceTitle + decodeString(-14671, 31210));
                  // With the marker null the colour alternates; with it set the group row resets
                  // the colour to the first entry.
                  if (rowColour.equals(decodeString(-14682, 17432)) && descGroupValue == null)
                     rowColour = decodeString(-14670, -29283);
                  else
                     rowColour = decodeString(-14682, 17432);
               }

               // With the marker null a ROOT row contributes only a group row and its start date;
               // with the marker set it also gets a detail row.
               if (courseTypePage == Module.ROOT && descGroupValue == null)
                  continue;

               page.append(decodeString(-14638, -6368)).append(rowColour).append(decodeString(-14684, -30827)).append(rowColour).append("");
               // Rows with a URL get one extra markup piece before the course link.
               if (!noUrl)
                  page.append(decodeString(-14634, 31809));
               page.append(decodeString(-14658, 6154)).append(context.getContextManager().buildUrl(decodeString(-14646, -20126)));
               // Shared entries link by their shared code rather than their own course code.
               page.append(courseStatus == CourseStatus.SHARED ? sharedCode : courseCode);
               page.append(decodeString(-14691, 1544)).append(BooleanStrings.toYn(includeEvals));
               page.append(decodeString(-14695, 11460)).append(linkTarget).append(decodeString(-14716, -15586));
               page.append(decodeString(-14672, -15398));
               // The link text combines title and course key in the context's title-and-id format.
               page.append(context.getTitleAndIdFormat().format(new TitleAndId(courseTitle, courseKey)));
               page.append(decodeString(-14651, -17062));
               page.append(decodeString(-14675, 21521));
               page.append(decodeString(-14607, 25875)).append(rowColour).append("");

               // A start equal to the to-be-confirmed date shows the bundle label only when the
               // module type has tentative dates; otherwise that date is printed like any other.
               // With the marker set, both the label and the date are printed.
               boolean toBeConfirmed = courseStartDate.equals(EKPDate.toBeConfirmed()) && courseTypePage.hasTentativeDate();
               if (toBeConfirmed)
                  page.append(bundle.getString(decodeString(-14601, 2308)));
               if (!toBeConfirmed || descGroupValue != null)
                  page.append(EKPDate.showCourseDate(courseStartDate, null, courseTypePage, context.calendarFactory(), context.getLocale()));

               page.append(decodeString(-14675, 21521));
               page.append(decodeString(-14649, 26205)).append(rowColour).append("");
               // Column 7 may be null, which leaves the end date cell empty.
               if (courseEndDate != null)
                  page.append(EKPDate.showCourseDate(courseEndDate, null, courseTypePage, context.calendarFactory(), context.getLocale()));
               page.append(decodeString(-14712, -10047));
               page.append(decodeString(-14649, 26205)).append(rowColour).append("");
               // The status label is localized and upper-cased for the context's locale.
               page.append(courseStatus.getLabel().localize(context.getLocale()).toUpperCase());
               page.append(decodeString(-14712, -10047));
               page.append(decodeString(-14649, 26205)).append(rowColour).append("");
               // Resource rows leave the title cell empty. For the ITEM, LIST, TAIL and LAST
               // modules the resource title is used; other modules use the alternate title when
               // the site setting is on, else the English title.
               if (!isResource) {
                  boolean useResourceTitle = courseTypePage == Module.ITEM || courseTypePage == Module.LIST
                     || courseTypePage == Module.TAIL || courseTypePage == Module.LAST;
                  String displayTitle = useResourceTitle ? resourceTitle : contextManager.getSiteSettings().useAlternateTitle.isOn() ? alternateTitle : englishTitle;
                  page.append(DateFormatter.format(displayTitle, context.getLocale()));
               }
               page.append(decodeString(-14671, 31210));
               // Set to 1 rather than incremented, since it only records that at least one detail
               // row was written.
               shownCount = 1;
               // The colour toggles after each detail row, with the comparison ignoring case.
               rowColour = rowColour.equalsIgnoreCase(decodeString(-14682, 17432)) ? decodeString(-14670, -29283) : decodeString(-14682, 17432);
               // With the marker set, rendering stops after the first detail row.
               if (descGroupValue != null)
                  break;
            }
         } finally {
            rs.close();
         }
      } finally {
         stmt.close();
      }
      // Closes the table opened on the first counted row.
      if (recordCount > 0) {
         page.append(decodeString(-14642, 25309));
      }
      // No detail row was written, because nothing was counted or because every counted row was
      // filtered out or, with the marker null, was a ROOT row; in that second case the empty
      // message follows the closed table.
      if (shownCount == 0) {
         page.append(decodeString(-14608, 31128)).append(bundle.getString(decodeString(-14698, 32154))).append(decodeString(-14701, 12839));
         page.append(decodeString(-14653, -3905)).append(bundle.getString(decodeString(-14693, -24957))).append(decodeString(-14643, -23360));
      }
      // The returned count can exceed the rows shown, and execute relies on it to choose its
      // buttons.
      return recordCount;
   }

   /**
    * Runs the resource query for userKey and appends a two-column table of resource links and
    * added dates to the page buffer. It returns how many query rows were read, including rows the
    * date window skipped; execute writes the heading and the empty message itself when this is
    * zero.
    */
   protected static final int appendResourceList(TransactionContext context, String userKey, boolean includeEvals, Timestamp startDate, Timestamp endDate) throws SQLException {

      String descGroupValue, rowColourKey, resourceKey, resourceTitle;
      int recordCount;
      MessageBundle messageBundle;
      Timestamp dateAdded;
      String rowColour;
      StringBuilder descGroupKey;
      Connection con;
      String linkTarget;

      messageBundle = context.getBundle();
      descGroupValue = LdsSearchResult.getMarker();
      // rowColourKey holds the image base path for the icon lookup below, and descGroupKey holds
      // the context's page buffer, so every append in this method lands on the page.
      rowColourKey = context.getContextManager().getPaths().getImageBase();
      descGroupKey = context.getPageBuffer();
      recordCount = 0;
      // Unlike appendCourseList, the starting colour is not lower-cased here.
      rowColour = decodeString(-14682, 17432);

      con = context.getConnection();
      linkTarget = "";
      decodeString(-14674, 28503);
      // The query text comes from the string table, and its single parameter is bound to the user
      // key.
      PreparedStatement stmt = con.prepareStatement(decodeString(-14674, 28503));
      try {
         stmt.setString(1, userKey);
         final ResultSet rs = stmt.executeQuery();

         try {

            while (rs.next()) {
               recordCount++;
               // The heading, table start and two header cells are written on the first row read,
               // before the date test, so the table appears even if the window skips every row.
               if (recordCount == 1) {
                  descGroupKey.append(decodeString(-14662, -18658)).append(decodeString(-14630, -10100)).append(messageBundle.getString(decodeString(-14673, 27417))).append(decodeString(-14687, 20582));
                  descGroupKey.append(decodeString(-14600, 17667));
                  descGroupKey.append(decodeString(-14629, 12231) + new HeaderCell(messageBundle.getString(decodeString(-14659, -32525))).setClass(decodeString(-14604, 12136))
                      + new HeaderCell(messageBundle.getString(decodeString(-14703, 30780))).setClass(decodeString(-14604, 12136)) + decodeString(-14689, -3102));
                  linkTarget = messageBundle.getText(decodeString(-14688, -23522));
               }

               resourceKey = rs.getString(1).trim();
               resourceTitle = rs.getString(2);
               dateAdded = rs.getTimestamp(3);
               // Same window rule as the course list, measured by the date the resource was added;
               // when that date is null or to be confirmed, the current time from
               // System.currentTimeMillis takes its place.
               if (startDate != null) {
                  Timestamp effectiveDate = dateAdded;
                  if (effectiveDate == null || effectiveDate.equals(EKPDate.toBeConfirmed()))
                     effectiveDate = new Timestamp(System.currentTimeMillis());
                  if (startDate.after(effectiveDate))
                     continue;
                  if (endDate.before(effectiveDate) && descGroupValue == null)
                     continue;
               }

               // Example: if the first row read is skipped by the window, the second row is the
               // first one written, yet it still gets the separator, because recordCount is
               // already 2.
               if (recordCount != 1)
                  descGroupKey.append(decodeString(-14635, 23555));

               descGroupKey.append(decodeString(-14595, 31517)).append(rowColour).append(decodeString(-14657, 20763)).append(rowColour).append("");
               // The link carries the resource key, the user key raw and session-encoded, the
               // admin flag as Y or N, and the link target.
               descGroupKey.append(decodeString(-14658, 6154)).append(context.getContextManager().buildUrl(decodeString(-14639, -9746)))
                  .append(resourceKey).append(decodeString(-14666, 28891)).append(userKey).append(decodeString(-14636, -13274))
                  .append(context.getUserSession().encodeUserId(userKey)).append(decodeString(-14691, 1544)).append(BooleanStrings.toYn(includeEvals))
                  .append(decodeString(-14665, 25013)).append(linkTarget).append(decodeString(-14716, -15586)).append(decodeString(-14713, -472));

               // The Module.ITEM icon is resolved against the image base path.
               descGroupKey.append(new ColoredLink(Module.ITEM.getIcon(rowColourKey), 0, decodeString(-14697, 14623)));
               descGroupKey.append(resourceTitle).append(decodeString(-14644, -18290));
               descGroupKey.append(decodeString(-14649, 26205)).append(rowColour).append("");
               // The added date is shown through EKPDate.showDate with the context's locale and
               // calendar factory.
               descGroupKey.append(EKPDate.showDate(new Date(dateAdded.getTime()), false, true, context.getLocale(), context.calendarFactory(), false));
               descGroupKey.append(decodeString(-14712, -10047));
               descGroupKey.append(decodeString(-14689, -3102));

               // The colour alternates when the marker is null; with the marker set it stays on
               // the first entry.
               if (rowColour.equals(decodeString(-14682, 17432))) {
                  rowColour = decodeString(-14670, -29283);
                  if (descGroupValue != null)
                     rowColour = decodeString(-14682, 17432);
               } else {
                  rowColour = decodeString(-14682, 17432);
               }
               // With the marker set, processing stops after the first row written.
               if (descGroupValue != null)
                  break;
            }
         } finally {
            rs.close();
         }
      } finally {
         stmt.close();
      }

      // Closes the table only if the first row opened it.
      if (recordCount > 0) {
         descGroupKey.append(decodeString(-14661, 16809));
      }
      return recordCount;
   } // end of appendResourceList

   /**
    * Builds the filter form as a string: a form aimed at the context's base URL, two hidden
    * inputs, the select from buildCourseTypeSelect and the closing markup. The second hidden input
    * uses the admin flag's parameter name, so submitting the form keeps that parameter present.
    */
   protected static final String renderFilterForm(TransactionContext context, SelectField form, boolean includeEvals) {

      StringBuilder layout;

      // The 1000-character capacity only presizes the builder; longer output grows it.
      layout = new StringBuilder(1000);
      layout.append(decodeString(-14648, -7796)).append(context.getBaseUrl()).append(decodeString(-14679, 5315));
      layout.append(HtmlUtil.hiddenInput(decodeString(-14628, 2358), decodeString(-14664, 21816)));
      layout.append(HtmlUtil.hiddenInput(decodeString(-14690, -26319), (includeEvals) ? "" : ""));
      layout.append(form.getSelect());
      layout.append(decodeString(-14647, 19442));
      return layout.toString();
   }

   /**
    * The select's name matches the range parameter read in execute. The first option has an empty
    * value and is selected when nothing was chosen; each entry of getCourseTypes follows, selected
    * when it equals courseTypeValue, which must not be null because equals is called on it. With
    * the marker set only the first type is listed.
    */
   private static final SelectField buildCourseTypeSelect(TransactionContext context, String courseTypeValue, String label) {

      String descGroupValue = LdsSearchResult.getMarker();
      Option option;
      ResourceBundle bundle = context.getBundle();
      List<Option> options = new ArrayList<Option>();
      option = new Option().setValue("").setSelected(courseTypeValue.equals("")).addElement(bundle.getString(decodeString(-14660, -25565)));
      options.add(option);

      for (final String courseType : AbstractLdsListTran.getCourseTypes()) {
         option = new Option().setValue(courseType).setSelected(courseTypeValue.equals(courseType)).addElement(courseType);
         options.add(option);
         if (descGroupValue != null)
            break;
      }

      final SelectField jc = new SelectField(decodeString(-14700, -5169), label, decodeString(-14700, -5169), options, context.getLocale());

      // An onChange script from the string table is attached to the select.
      jc.getSelect().setOnChange(decodeString(-14640, 31906));
      return jc;
   }

   /**
    * Returns midnight of January 1 in the year rangeCode plus delta, using the default time zone
    * and calendar. Example: with rangeCode parsed to N, delta 0 gives the start of year N and
    * delta 1 the start of year N plus one, the two bounds execute uses.
    */
   protected static final Timestamp yearStart(String rangeCode, int delta) {

      Calendar calendar;

      calendar = Calendar.getInstance();
      calendar.set(Calendar.YEAR, Integer.parseInt(rangeCode) + delta);
      calendar.set(Calendar.MONTH, Calendar.JANUARY);
      calendar.set(Calendar.DATE, 1);
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 0);
      return new Timestamp(calendar.getTime().getTime());
   }

   /**
    * Returns the same exception object, which execute rethrows.
    */
   private static SQLException toSqlException(SQLException exception) {
      return exception;
   }

   // Decodes one entry of the string table and caches the result.
   private static String decodeString(int indexKey, int charKey) {

      // The low 16 bits of indexKey XOR a fixed mask give the slot; both arrays hold 110 entries,
      // so each key passed in must map below 110 or the lookup throws
      // ArrayIndexOutOfBoundsException.
      int index = (indexKey ^ 0xffffc69d) & 0xffff;

      // Each slot is decoded once; later calls return the cached, interned string.
      if (decodeCache[index] == null) {
         char[] result = decodedStrings[index].toCharArray();
         int seed;

         // The low byte of the stored entry's first character, read before any decoding, picks a
         // seed from this table; value 255 falls to the default.
         switch (result[0] & 0xff) {
            case 0:
               seed = 248;
               break;
            case 1:
               seed = 0;
               break;
            case 2:
               seed = 244;
               break;
            case 3:
               seed = 184;
               break;
            case 4:
               seed = 153;
               break;
            case 5:
               seed = 55;
               break;
            case 6:
               seed = 236;
               break;
            case 7:
               seed = 227;
               break;
            case 8:
               seed = 10;
               break;
            case 9:
               seed = 125;
               break;
            case 10:
               seed = 200;
               break;
            case 11:
               seed = 174;
               break;
            case 12:
               seed = 23;
               break;
            case 13:
               seed = 186;
               break;
            case 14:
               seed = 9;
               break;
            case 15:
               seed = 221;
               break;
            case 16:
               seed = 152;
               break;
            case 17:
               seed = 188;
               break;
            case 18:
               seed = 185;
               break;
            case 19:
               seed = 19;
               break;
            case 20:
               seed = 155;
               break;
            case 21:
               seed = 193;
               break;
            case 22:
               seed = 48;
               break;
            case 23:
               seed = 26;
               break;
            case 24:
               seed = 183;
               break;
            case 25:
               seed = 44;
               break;
            case 26:
               seed = 198;
               break;
            case 27:
               seed = 96;
               break;
            case 28:
               seed = 232;
               break;
            case 29:
               seed = 60;
               break;
            case 30:
               seed = 138;
               break;
            case 31:
               seed = 225;
               break;
            case 32:
               seed = 163;
               break;
            case 33:
               seed = 115;
               break;
            case 34:
               seed = 110;
               break;
            case 35:
               seed = 72;
               break;
            case 36:
               seed = 68;
               break;
            case 37:
               seed = 7;
               break;
            case 38:
               seed = 13;
               break;
            case 39:
               seed = 154;
               break;
            case 40:
               seed = 217;
               break;
            case 41:
               seed = 178;
               break;
            case 42:
               seed = 247;
               break;
            case 43:
               seed = 241;
               break;
            case 44:
               seed = 167;
               break;
            case 45:
               seed = 233;
               break;
            case 46:
               seed = 31;
               break;
            case 47:
               seed = 106;
               break;
            case 48:
               seed = 202;
               break;
            case 49:
               seed = 146;
               break;
            case 50:
               seed = 71;
               break;
            case 51:
               seed = 213;
               break;
            case 52:
               seed = 59;
               break;
            case 53:
               seed = 79;
               break;
            case 54:
               seed = 22;
               break;
            case 55:
               seed = 169;
               break;
            case 56:
               seed = 52;
               break;
            case 57:
               seed = 85;
               break;
            case 58:
               seed = 223;
               break;
            case 59:
               seed = 145;
               break;
            case 60:
               seed = 168;
               break;
            case 61:
               seed = 238;
               break;
            case 62:
               seed = 158;
               break;
            case 63:
               seed = 119;
               break;
            case 64:
               seed = 160;
               break;
            case 65:
               seed = 78;
               break;
            case 66:
               seed = 61;
               break;
            case 67:
               seed = 216;
               break;
            case 68:
               seed = 129;
               break;
            case 69:
               seed = 199;
               break;
            case 70:
               seed = 147;
               break;
            case 71:
               seed = 29;
               break;
            case 72:
               seed = 45;
               break;
            case 73:
               seed = 66;
               break;
            case 74:
               seed = 245;
               break;
            case 75:
               seed = 126;
               break;
            case 76:
               seed = 2;
               break;
            case 77:
               seed = 27;
               break;
            case 78:
               seed = 161;
               break;
            case 79:
               seed = 107;
               break;
            case 80:
               seed = 176;
               break;
            case 81:
               seed = 3;
               break;
            case 82:
               seed = 36;
               break;
            case 83:
               seed = 172;
               break;
            case 84:
               seed = 166;
               break;
            case 85:
               seed = 105;
               break;
            case 86:
               seed = 53;
               break;
            case 87:
               seed = 164;
               break;
            case 88:
               seed = 84;
               break;
            case 89:
               seed = 175;
               break;
            case 90:
               seed = 204;
               break;
            case 91:
               seed = 113;
               break;
            case 92:
               seed = 5;
               break;
            case 93:
               seed = 104;
               break;
            case 94:
               seed = 127;
               break;
            case 95:
               seed = 230;
               break;
            case 96:
               seed = 83;
               break;
            case 97:
               seed = 74;
               break;
            case 98:
               seed = 8;
               break;
            case 99:
               seed = 15;
               break;
            case 100:
               seed = 197;
               break;
            case 101:
               seed = 17;
               break;
            case 102:
               seed = 51;
               break;
            case 103:
               seed = 135;
               break;
            case 104:
               seed = 118;
               break;
            case 105:
               seed = 11;
               break;
            case 106:
               seed = 222;
               break;
            case 107:
               seed = 134;
               break;
            case 108:
               seed = 220;
               break;
            case 109:
               seed = 21;
               break;
            case 110:
               seed = 208;
               break;
            case 111:
               seed = 92;
               break;
            case 112:
               seed = 65;
               break;
            case 113:
               seed = 63;
               break;
            case 114:
               seed = 211;
               break;
            case 115:
               seed = 90;
               break;
            case 116:
               seed = 194;
               break;
            case 117:
               seed = 56;
               break;
            case 118:
               seed = 28;
               break;
            case 119:
               seed = 251;
               break;
            case 120:
               seed = 173;
               break;
            case 121:
               seed = 30;
               break;
            case 122:
               seed = 76;
               break;
            case 123:
               seed = 25;
               break;
            case 124:
               seed = 95;
               break;
            case 125:
               seed = 242;
               break;
            case 126:
               seed = 171;
               break;
            case 127:
               seed = 132;
               break;
            case 128:
               seed = 165;
               break;
            case 129:
               seed = 97;
               break;
            case 130:
               seed = 77;
               break;
            case 131:
               seed = 50;
               break;
            case 132:
               seed = 177;
               break;
            case 133:
               seed = 141;
               break;
            case 134:
               seed = 101;
               break;
            case 135:
               seed = 234;
               break;
            case 136:
               seed = 218;
               break;
            case 137:
               seed = 255;
               break;
            case 138:
               seed = 99;
               break;
            case 139:
               seed = 133;
               break;
            case 140:
               seed = 136;
               break;
            case 141:
               seed = 109;
               break;
            case 142:
               seed = 128;
               break;
            case 143:
               seed = 228;
               break;
            case 144:
               seed = 39;
               break;
            case 145:
               seed = 100;
               break;
            case 146:
               seed = 159;
               break;
            case 147:
               seed = 142;
               break;
            case 148:
               seed = 41;
               break;
            case 149:
               seed = 195;
               break;
            case 150:
               seed = 98;
               break;
            case 151:
               seed = 254;
               break;
            case 152:
               seed = 88;
               break;
            case 153:
               seed = 123;
               break;
            case 154:
               seed = 57;
               break;
            case 155:
               seed = 18;
               break;
            case 156:
               seed = 34;
               break;
            case 157:
               seed = 1;
               break;
            case 158:
               seed = 32;
               break;
            case 159:
               seed = 191;
               break;
            case 160:
               seed = 73;
               break;
            case 161:
               seed = 121;
               break;
            case 162:
               seed = 151;
               break;
            case 163:
               seed = 87;
               break;
            case 164:
               seed = 179;
               break;
            case 165:
               seed = 69;
               break;
            case 166:
               seed = 181;
               break;
            case 167:
               seed = 196;
               break;
            case 168:
               seed = 94;
               break;
            case 169:
               seed = 201;
               break;
            case 170:
               seed = 250;
               break;
            case 171:
               seed = 237;
               break;
            case 172:
               seed = 49;
               break;
            case 173:
               seed = 240;
               break;
            case 174:
               seed = 6;
               break;
            case 175:
               seed = 24;
               break;
            case 176:
               seed = 37;
               break;
            case 177:
               seed = 148;
               break;
            case 178:
               seed = 35;
               break;
            case 179:
               seed = 209;
               break;
            case 180:
               seed = 206;
               break;
            case 181:
               seed = 150;
               break;
            case 182:
               seed = 116;
               break;
            case 183:
               seed = 93;
               break;
            case 184:
               seed = 205;
               break;
            case 185:
               seed = 114;
               break;
            case 186:
               seed = 210;
               break;
            case 187:
               seed = 54;
               break;
            case 188:
               seed = 180;
               break;
            case 189:
               seed = 182;
               break;
            case 190:
               seed = 219;
               break;
            case 191:
               seed = 140;
               break;
            case 192:
               seed = 162;
               break;
            case 193:
               seed = 42;
               break;
            case 194:
               seed = 47;
               break;
            case 195:
               seed = 235;
               break;
            case 196:
               seed = 89;
               break;
            case 197:
               seed = 170;
               break;
            case 198:
               seed = 215;
               break;
            case 199:
               seed = 64;
               break;
            case 200:
               seed = 81;
               break;
            case 201:
               seed = 212;
               break;
            case 202:
               seed = 40;
               break;
            case 203:
               seed = 229;
               break;
            case 204:
               seed = 144;
               break;
            case 205:
               seed = 122;
               break;
            case 206:
               seed = 43;
               break;
            case 207:
               seed = 16;
               break;
            case 208:
               seed = 67;
               break;
            case 209:
               seed = 91;
               break;
            case 210:
               seed = 189;
               break;
            case 211:
               seed = 111;
               break;
            case 212:
               seed = 187;
               break;
            case 213:
               seed = 143;
               break;
            case 214:
               seed = 207;
               break;
            case 215:
               seed = 58;
               break;
            case 216:
               seed = 190;
               break;
            case 217:
               seed = 62;
               break;
            case 218:
               seed = 226;
               break;
            case 219:
               seed = 108;
               break;
            case 220:
               seed = 157;
               break;
            case 221:
               seed = 130;
               break;
            case 222:
               seed = 231;
               break;
            case 223:
               seed = 203;
               break;
            case 224:
               seed = 82;
               break;
            case 225:
               seed = 80;
               break;
            case 226:
               seed = 33;
               break;
            case 227:
               seed = 86;
               break;
            case 228:
               seed = 214;
               break;
            case 229:
               seed = 124;
               break;
            case 230:
               seed = 139;
               break;
            case 231:
               seed = 252;
               break;
            case 232:
               seed = 246;
               break;
            case 233:
               seed = 112;
               break;
            case 234:
               seed = 12;
               break;
            case 235:
               seed = 253;
               break;
            case 236:
               seed = 117;
               break;
            case 237:
               seed = 192;
               break;
            case 238:
               seed = 4;
               break;
            case 239:
               seed = 149;
               break;
            case 240:
               seed = 239;
               break;
            case 241:
               seed = 137;
               break;
            case 242:
               seed = 120;
               break;
            case 243:
               seed = 103;
               break;
            case 244:
               seed = 20;
               break;
            case 245:
               seed = 14;
               break;
            case 246:
               seed = 38;
               break;
            case 247:
               seed = 131;
               break;
            case 248:
               seed = 243;
               break;
            case 249:
               seed = 75;
               break;
            case 250:
               seed = 224;
               break;
            case 251:
               seed = 249;
               break;
            case 252:
               seed = 156;
               break;
            case 253:
               seed = 102;
               break;
            case 254:
               seed = 46;
               break;
            default:
               seed = 70;
               break;
         }

         // Start key for even positions: the low byte of charKey minus the seed, wrapped into 0 to
         // 255. Example: low byte 10 with seed 20 gives -10, which wraps to 246.
         int evenKey = (charKey & 0xff) - seed;
         if (evenKey < 0)
            evenKey += 256;

         // Start key for odd positions: the second byte of charKey minus the seed, wrapped the
         // same way; masking to 16 bits first removes the sign bits of a negative charKey.
         int oddKey = ((charKey & 0xffff) >>> 8) - seed;
         if (oddKey < 0)
            oddKey += 256;

         // Even and odd positions keep separate running keys. Each key is XORed into its
         // character, then rotated right by three within eight bits and mixed with the decoded
         // character, so every character depends on the one two places earlier and decoding must
         // run front to back. Example of the rotation: key 1 becomes 32.
         for (int i = 0; i < result.length; i++) {
            if (i % 2 == 0) {
               result[i] = (char) (result[i] ^ evenKey);
               evenKey = ((evenKey >>> 3 | evenKey << 5) ^ result[i]) & 0xff;
            } else {
               result[i] = (char) (result[i] ^ oddKey);
               oddKey = ((oddKey >>> 3 | oddKey << 5) ^ result[i]) & 0xff;
            }
         }

         // Interning lets equal decoded strings share one instance.
         decodeCache[index] = new String(result).intern();
      }
      return decodeCache[index];
   }

   // Builds the string table read by decodeString.
   static {
      // Capacity of 110, the same as decodeCache; the data must yield no more segments than that.
      String[] strings = new String[110];
      int decodedCount = 0;
      String data = "";
      // Length of the first data part; parsing continues while the position stays below it.
      int sequenceLength = ""
         .length();
      // The first segment has a fixed length of 4; within a part, each later segment's length is
      // the character right after the previous segment.
      int segmentLength = 4;
      // Starts at -1 because the pre-increment at the top of the loop steps over a length
      // character. Example: the first segment covers positions 0 to 3, the next length sits at 4
      // and that segment starts at 5.
      int position = -1;
      // Key for the first data part; the second part switches to 55.
      int key = 70;
      boolean secondPart = false;

      while (true) {
         String currentSegment = data.substring(++position, position + segmentLength);
         char[] characters = currentSegment.toCharArray();
         int index = 0;
         do {
            int mask;
            // Each character is XORed with the part key combined with one of seven masks, chosen
            // by position modulo 7, so the pattern repeats every seven characters.
            switch (index % 7) {
               case 0:
                  mask = 8;
                  break;
               case 1:
                  mask = 249;
                  break;
               case 2:
                  mask = 10;
                  break;
               case 3:
                  mask = 209;
                  break;
               case 4:
                  mask = 60;
                  break;
               case 5:
                  mask = 41;
                  break;
               default:
                  mask = 91;
                  break;
            }
            characters[index] = (char) (characters[index] ^ (key ^ mask));
            index++;
         } while (index < characters.length);

         // Entries are stored in the order their segments appear, first part then second, which
         // fixes the slot each decodeString key refers to.
         strings[decodedCount++] = new String(characters).intern();
         // Moves past the segment; if data remains, the character there gives the next segment
         // length.
         if ((position += segmentLength) < sequenceLength) {
            segmentLength = data.charAt(position);
            continue;
         }
         // Parsing ends once the second part is used up.
         if (secondPart)
            break;

         // Switches to the second data part with its own key; its first segment length is the code
         // of '$', 36, and position resets so the next pre-increment lands on 0.
         data = "";
         sequenceLength = ""
            .length();
         segmentLength = '$';
         position = -1;
         key = 55;
         secondPart = true;
      }

      // The arrays are assigned only after the whole table is built, so decodeString never sees a
      // partly filled table.
      decodedStrings = strings;
      decodeCache = new String[110];
   }
}
