/*
 * Renders a landscape A4 PDF for one or more catalog items, where every page shows the item's
 * program details and a numbered table of students. The flow is execute, then buildReport, then
 * addDatePages for each item. addDatePages turns out one section per milestone or per course day,
 * and addSection builds each section from the summary/detail tables, the header rows and the
 * student rows that addStudentRows reads from the database. All text that is not from the bundle
 * or the data, such as request parameter names, bundle keys and SQL fragments, comes from
 * decodeString. decodeString reads the string table that the static initializer fills, and class
 * initialization guarantees that happens before any call. One Document is shared through the whole
 * run and is opened lazily when the first page is added.
 */
package com.lorlator.tx.report;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lorlator.appl.enrollment.RegradeEntry;
import com.lorlator.appl.enrollment.RegradeEntryLoader;
import com.lorlator.appl.enrollment.TranscriptItem;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.Course;
import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.cache2.AccessContext;
import com.lorlator.appl.query.AccessFilter;
import com.lorlator.appl.filter.FilterRecord;
import com.lorlator.appl.language.LanguageResolver;
import com.lorlator.appl.permission.PermissionClause;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.UserPermissionHelper;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.Info;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.print.pdf.ReportDocumentBuilder;
import com.lorlator.format.TitleFormat;
import com.lorlator.newreports.BatchReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.pdf.DocumentFooterWriter;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.catalog.session.ProgramLookup;
import com.lorlator.util.EKPDate;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.Validate;
import com.lorlator.util.BooleanText;

import java.awt.ComponentOrientation;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

/**
 *
 * Printable PDF version of report R210C.
 */
public final class ReportR210C implements Transaction {

  /**
   * Set once in the static initializer from decodeString.
   */
  private static final String SECONDARY_KEY;
  /**
   * Built from the same decodeString arguments that execute uses for its batch id parameter, so it
   * holds the same text.
   */
  private static final String ID_PARAMETER;
  /**
   * Table of 37 encoded entries filled by the static initializer; decodeString picks an entry by
   * the index it derives from its first argument.
   */
  private static final String[] encodedStrings;
  /**
   * Memo of decoded entries, parallel to encodedStrings and null until decodeString first asks for
   * that index; later calls return the stored, interned instance.
   */
  private static final String[] decodedCache;

  static {
    // Sized for the 37 entries the two passes of the loop below write through totalStringSize.
    String[] stringTable = new String[37];
    int totalStringSize = 0;
    String stringData = "";
    int stringDataLength = stringData.length();
    // Length of the first entry; every later entry's length is read from the character stored just
    // before it.
    int nextSizeOfString = '\u0016';
    // Starts at -1 so the increment at the top of the loop lands on 0 for the first entry, which
    // has no length character in front of it. Later increments step past each length character.
    int currentStringOffset = -1;
    // Key for the first block; each character is XORed with this key combined with a mask that
    // cycles by position.
    int key = 201;
    boolean secondPart = false;
    while (true) {
      currentStringOffset++;
      char temp[] = stringData.substring(currentStringOffset,
                                         currentStringOffset +
                                         nextSizeOfString).toCharArray();
      int j = 0;
      // loop here for each character
      do {
        int mask;
        // The mask depends only on the character's position modulo 7, so positions 0, 7, 14 and so
        // on share a mask.
        switch (j % 7) {

          case 0:

            mask = 219;
            break;

          case 1:

            mask = 153;
            break;

          case 2:

            mask = 124;
            break;

          case 3:

            mask = 4;
            break;

          case 4:

            mask = 38;
            break;

          case 5:

            mask = 72;
            break;

          default:

            mask = 4;
            break;
        }
        // XOR undoes itself, so the same key and mask turn an encoded character back into its
        // plain value.
        temp[j] = (char) (temp[j] ^ (key ^ mask));
        j++;
      } while (j < temp.length);

      // Interned so that equal decoded entries share one instance.
      stringTable[totalStringSize++] = new String(temp).intern();
      // After the entry is consumed, the offset points at the next entry's length character, if
      // there is one.
      currentStringOffset += nextSizeOfString;
      if (currentStringOffset < stringDataLength) {
        nextSizeOfString = stringData.charAt(currentStringOffset);
        continue;
      }
      // Only two blocks exist: the end of the second block ends the loop, and the end of the first
      // switches to the second block's data and key.
      if (secondPart) {
        break;
      }
      // The second block of data is decoded with another key.
      stringData = "";
      stringDataLength = stringData.length();
      nextSizeOfString = 4;
      currentStringOffset = -1;
      // The second block uses its own key and starts with a fixed first length of 4.
      key = 134;
      secondPart = true;
    }
    encodedStrings = stringTable;

    // Same size as encodedStrings so that any index valid for the table is valid for the cache.
    decodedCache = new String[37];

    ID_PARAMETER = decodeString(-32566, -15041);

    SECONDARY_KEY = decodeString(-32568, 13975);
  }

  /**
   * Generates the report, either as a batch job or as a view.
   */
  @Override
  public final void execute(TransactionContext tc)
      throws SQLException, IOException {
    // A string request parameter is read as a boolean to choose the mode. A missing parameter
    // defaults to "", which is treated as not batch and takes the interactive path below.
    boolean batch = BooleanText.isTrue(
      tc.getStringParameter(decodeString(-32521, 19695), ""));

    if (batch) {
      // Batch mode reports a single id taken from one request parameter. It passes null filters,
      // so addStudentRows falls back to its default status list.
      Set<String> pids = Collections.singleton(tc.getStringParameter(decodeString(-32566, -15041)));
      // In batch mode the finished report is reached by redirecting to the generator's URL, not by
      // rendering a view.
      BatchReportGenerator reportRef = buildReport(tc, pids, null);
      tc.setRedirectUrl(reportRef.getRedirectUrl());
    } else {
      HttpServletRequest request = tc.getRequest();
      // Interactive mode takes every selected id and every selected filter from multi-valued
      // request parameters.
      Set<String> selectedLrids = Utility.getRequestValues(ReportOptionsKey.LRID.toString(), request);
      Set<String> selectedFilterIds = Utility.getRequestValues(ReportOptionsKey.FILTER.toString(), request);
      BatchReportGenerator reportRef = buildReport(tc, selectedLrids, selectedFilterIds);
      tc.setView(reportRef.getView());
    }
  }

  private BatchReportGenerator buildReport(TransactionContext tc,
                                           Set<String> selectedLrids,
                                           Set<String> selectedFilterIds)
      throws FileNotFoundException, IOException, SQLException {
    ResourceBundle bundle = tc.getBundle();
    Connection conn = tc.getConnection();
    CalendarFactory calendarFactory = tc.calendarFactory();
    ContextManager cm = tc.getContextManager();
    AccessContext accessContext = cm.getAccessContext();
    Info info = cm.getInfo();

    // The generator owns the output stream the PDF is written to and the output directory from the
    // report settings. buildReport resets it in its finally block.
    BatchReportGenerator batchReportGenerator = new BatchReportGenerator(cm,
                                                                         tc.getUserSession().getUserId(),
                                                                         decodeString(-32522, -13620),
                                                                         bundle.getString(decodeString(-32523, -7519)),
                                                                         tc.getContextManager().getConfiguration().getReportSettings().getOutputDirectory(),
                                                                         conn);
    // Declared outside the try so the finally block can close it even when creation or writing
    // fails.
    Document document = null;

    try {//START creation of document
      // A font name from a context property selects the base font. All body text uses it at 7
      // points.
      BaseFont baseFont = DocumentFooterWriter.loadBaseFont(cm.getProperty(decodeString(-32549, 19460)));
      Font dataFont = new Font(baseFont, 7.0f, Font.NORMAL);

      // The document writes into the generator's output stream; the bundle string given here is
      // the same one used as the generator's title.
      document = new ReportDocumentBuilder(cm.getInfo(),
        cm.getConfiguration().getPdf(),
        ReportDocumentBuilder.headerOptions(tc.
                          getContextManager().getInfo())).createDocument(batchReportGenerator.output,
                                                       decodeString(-32552, -26215),
                                                       bundle.getString(decodeString(-32523, -7519)));

      boolean isRightToLeft;
      // Set before the document is opened; addDatePages opens it lazily, so the landscape size
      // applies from the first page on.
      document.setPageSize(PageSize.A4.rotate());
      // Right-to-left is derived from the user's locale. It mirrors column order and run direction
      // in every table built below.
      isRightToLeft = !ComponentOrientation.getOrientation(tc.getUserSession().getLocale()).isLeftToRight();

      // Filter type names are loaded once and reused for every item's summary table.
      Map<String, String> typeMap = FilterRecord.loadTypeNames(conn,
                                                                                cm);
      TitleFormat titleAndIdFormat = tc.getTitleAndIdFormat ();

      float columnWidths[];

      // Eight widths, one for each header label that headerLabels returns. The RTL array is the
      // LTR array reversed, so the narrow running-number column sits at the reading start in both
      // directions.
      if (isRightToLeft) {
        columnWidths = new float[] {
                       7.7f, 7.7f, 7.7f, 7.7f, 7.7f, 7.7f, 13.4f, 2.0f
        };
      } else {
        columnWidths = new float[] {
                       2.0f, 13.4f, 7.7f, 7.7f, 7.7f, 7.7f, 7.7f, 7.7f
        };
      }

      // The weekday window is read once and applies to every selected item when there are no
      // milestones.
      ProgramLookup programLoolup = new ProgramLookup(tc);
      int moduleStartWeekday = programLoolup.getStartWeekday();
      int moduleEndWeekday = programLoolup.getEndWeekday();

      for (String pid : selectedLrids) {
        // Each selected id is looked up as an item, and its course is loaded for the title and
        // language shown in the summary.
        final AssessmentItem catalogEntry = new TranscriptItem(conn).find(pid);
        final Course program = Course.load(conn,
  catalogEntry.getCourseId());

        // The returned page-index map is not used here; the pages are written straight into the
        // shared document.
        addDatePages(pid,
                     document,
                     bundle,
                     conn,
                     calendarFactory,
                     accessContext,
                     cm,
                     catalogEntry,
                     program,
                     dataFont,
                     titleAndIdFormat,
                     typeMap,
                     columnWidths,
                     isRightToLeft,
                     selectedFilterIds,
                     moduleStartWeekday,
                     moduleEndWeekday,
                     tc);

      }

      //Check if document has begun and create blank document
      if (!document.isOpen()) {
        // Reached when no id was selected, or when every date fell outside the weekday window. A
        // document with one page holding the empty-report message is still produced.
        document.open();
        document.newPage();
        addEmptyMessage(document, bundle, dataFont, isRightToLeft);
      }
    } catch (DocumentException docex) { //closes document creation
      // The checked layout exception is wrapped, so callers of execute only see it as an unchecked
      // failure.
      throw new RuntimeException(docex);
    } //close document
    finally {
      // The null check covers a failure before createDocument returned.
      if (document != null) {
        document.close();
      }
      // Runs whether or not writing succeeded, using the same connection the generator was built
      // with.
      batchReportGenerator.reset(conn);
    }
    return batchReportGenerator;
  }

  public final Map<Integer, String> addDatePages(String pid,
                                           Document document,
                                           ResourceBundle bundle,
                                           Connection conn,
                                           CalendarFactory calendarFactory,
                                           AccessContext accessContext,
                                           ContextManager cm,
                                           AssessmentItem catalogEntry,
                                           Course program,
                                           Font dataFont,
                                           TitleFormat titleAndIdFormat,
                                           Map<String, String> typeMap,
                                           float[] columnWidths,
                                           boolean isRightToLeft,
                                           Set<String> selectedFilterIds,
                                           int moduleStartWeekday,
                                           int moduleEndWeekday,
                                           TransactionContext tc) throws
      DocumentException,
      SQLException {
    // Maps the zero-based position of each page added for this item to its date label, in the
    // order the pages are written.
    Map<Integer, String> idx = new HashMap<Integer, String>();
    int j = 0;
    // Milestone entries for this id decide the layout: with two or more, every milestone gets its
    // own page; otherwise pages follow the course's calendar days.
    List<RegradeEntry> milestoneDates = new RegradeEntryLoader(conn, cm).load(pid);
    //Add 1 page per milestone date
    //If there are no milestones, show one page for each course date on the selected weekdays
    Calendar dateInForLoop = calendarFactory.get();
    // Null, empty or single-entry lists all take the calendar path; one milestone alone never gets
    // its own page.
    if (Validate.isEmpty(milestoneDates) || milestoneDates.size() <= 1) {

      // Both ends of the date range must be present to walk days. If either is missing, the
      // calendar is set to null, which yields exactly one page with an empty date label.
      if (catalogEntry.getDateRange().start.
          orNull() != null &&
          catalogEntry.getDateRange().end.
              orNull() != null) {
        dateInForLoop.setTime(
            catalogEntry.getDateRange().start.orNull());
      } else {
        // A null calendar also skips the weekday check below and stops the do-while after its
        // first pass.
        dateInForLoop = null;
      }
      // Runs at least once; without dates a single page with an empty date is added
      do {

        // Without dates every pass proceeds, so the single undated page is always written.
        boolean proceed = true;
        if (dateInForLoop != null) {
          // When the start weekday is after the end weekday, the window wraps over the week's end.
          // For example, start FRIDAY (6) and end MONDAY (2) accept 6, 7, 1 and 2 and skip 3 to 5.
          // Otherwise the window is the inclusive range, for example 2..6 for Monday to Friday.
          if (moduleStartWeekday > moduleEndWeekday) {
            if (dateInForLoop.get(Calendar.DAY_OF_WEEK) >=
                moduleStartWeekday
                || dateInForLoop.get(Calendar.DAY_OF_WEEK) <=
                moduleEndWeekday) {
              proceed = true;
            } else {
              proceed = false;
            }
          } else if (dateInForLoop.get(Calendar.DAY_OF_WEEK) >=
                     moduleStartWeekday
                     && dateInForLoop.get(Calendar.DAY_OF_WEEK) <=
                     moduleEndWeekday) {
            proceed = true;
          } else {
            proceed = false;
          }

        }
        if (proceed) {
          // The decoded prefix is kept only when a date follows; an undated page gets a fully
          // empty label.
          String dateString = decodeString(-32572, 7099);
          if (dateInForLoop != null) {
            dateString = dateString +
                         EKPDate.showFixedDate(dateInForLoop.
                                               getTime(),
                                               bundle.
                                               getLocale(), false);
          } else {
            dateString = "";
          }
          // Opening here, and not in buildReport, means a run that produces no pages leaves the
          // document closed, which buildReport checks afterwards.
          if (!document.isOpen()) {
            document.open();
          }
          // Each date starts on a fresh page, even the first one after opening.
          document.newPage();
          idx.put(j, dateString);
          j++;
          addSection(document,
                     bundle,
                     conn,
                     calendarFactory,
                     accessContext,
                     catalogEntry,
                     program,
                     dateString,
                     dataFont,
                     titleAndIdFormat,
                     typeMap,
                     columnWidths,
                     isRightToLeft,
                     selectedFilterIds,
                     tc);

        }
        // Days are stepped one at a time. The loop runs while the stepped time is strictly before
        // the end, so with start Monday 00:00 and end Wednesday 00:00 it visits Monday and Tuesday
        // and stops at Wednesday. At least one pass always runs, even if start is not before end.
        if (dateInForLoop != null) {
          dateInForLoop.add(Calendar.DAY_OF_MONTH, 1);
        }
      } while (dateInForLoop != null && dateInForLoop.getTime().
                                       before(catalogEntry.getDateRange().
                                              end.orNull())); //end while

    } //end if
    else { //do for each milestone date
      // Every milestone produces a page; there is no weekday filter on this path.
      for (RegradeEntry mDate : milestoneDates) {
        // Default label built from two bundle strings, used when a milestone has neither a start
        // nor an end date.
        String dateString = decodeString(-32572, 7099) +
                            bundle.getString(decodeString(-32555, -25616)) +
                            decodeString(-32576, -20220) +
                            bundle.getString(decodeString(-32556, 24304));

        // If either date is present, both are formatted into the label, joined by a decoded
        // separator.
        if (mDate.getStartDate() != null ||
            mDate.getEndDate() != null) {
          dateString = decodeString(-32572, 7099) +
                       bundle.getString(decodeString(-32555, -25616)) +
                       decodeString(-32576, -20220) +
                       EKPDate.showFixedDate(mDate.
                                             getStartDate(),
                                             bundle.
                                             getLocale(),
                                             false) +
                       decodeString(-32557, -3719) +
                       EKPDate.showFixedDate(mDate.
                                             getEndDate(),
                                             bundle.
                                             getLocale(),
                                             false) +
                       "";
        }

        if (!document.isOpen()) {
          document.open();
        }
        document.newPage();
        idx.put(j, dateString);
        j++;
        addSection(document,
                   bundle,
                   conn,
                   calendarFactory,
                   accessContext,
                   catalogEntry,
                   program,
                   dateString,
                   dataFont,
                   titleAndIdFormat,
                   typeMap,
                   columnWidths,
                   isRightToLeft,
                   selectedFilterIds,
                   tc);

      } //end for
    } //end else
    // buildReport ignores this map; it is only of use to other callers of this public method.
    return idx;
  }

  /**
   * Writes a one-cell, borderless table holding a bundle message. buildReport calls it when no
   * date section was written, so the PDF is never left without content.
   */
  private final void addEmptyMessage(Document document,
                                     ResourceBundle bundle,
                                     Font dataFont,
                                     boolean isRightToLeft) throws
      DocumentException,
      SQLException {

    PdfPTable statementTable = null;

    statementTable = DocumentFooterWriter.createTable(1);
    PdfPCell cellOpen = null;
    cellOpen =
        new PdfPCell(
            new Phrase(bundle.getString(decodeString(-32527, -7249)),
                       dataFont));

    if (isRightToLeft) {
      // Set on the cell, not the table, because this table has no run direction of its own.
      cellOpen.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
    }

    addCell(statementTable, cellOpen, false);
    document.add(statementTable);

  }

  /**
   * addSection adds the section for one date of a program.
   */
  public final void addSection(Document document,
                               ResourceBundle bundle,
                               Connection conn,
                               CalendarFactory calendarFactory,
                               AccessContext accessContext,
                               AssessmentItem catalogEntry,
                               Course program,
                               String dateString,
                               Font dataFont,
                               TitleFormat titleAndIdFormat,
                               Map<String, String> typeMap,
                               float[] columnWidths,
                               boolean isRightToLeft,
                               Set<String> selectedFilterIds,
                               TransactionContext tc) throws
      DocumentException,
      SQLException {

    // Lays out one page: a borderless line with the date label, then the nested program summary
    // with three blank spacer rows, then the student table with its header rows. Cells are added
    // in reading order, so statementTable must reach the document before the student table.
    PdfPTable statementTable = null;
    PdfPCell cellOpen = null;

    // Single-column wrapper whose only content is the nested summary followed by the blank spacer
    // cells.
    statementTable = DocumentFooterWriter.createTable(1);
    if (isRightToLeft) {
      statementTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
    }

    // Separate one-column table for the date label and a blank line; it is added to the document
    // before the summary.
    PdfPTable programInfoTable = DocumentFooterWriter.createTable(1);

    cellOpen =
        new PdfPCell(
            new Phrase(bundle.getString(decodeString(-32550,
                                    18815)) +
                       dateString, dataFont));
    if (isRightToLeft) {
      cellOpen.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
    }

    addCell(programInfoTable, cellOpen, false);
    // Empty borderless cell acting as a blank line under the date label.
    addText(programInfoTable,
            "",
            false,
            dataFont);
    document.add(programInfoTable);

    //Program Summary

    PdfPTable programSummary = buildSummaryTable(
        tc.getContextManager(),
        bundle,
        accessContext,
        calendarFactory,
        catalogEntry,
        program,
        dataFont,
        titleAndIdFormat,
        typeMap,
        isRightToLeft,
        tc.getPermittedObjectPool());

    nestTable(statementTable, programSummary);
    addText(statementTable, "",
            false, dataFont);
    addText(statementTable, "",
            false, dataFont);
    addText(statementTable, "",
            false, dataFont);

    // The label count fixes the student table's column count. It must match the eight widths in
    // columnWidths and the eight cells addStudentRows writes per row.
    List<String> headerLabels = headerLabels(bundle);

    PdfPTable studentTable = DocumentFooterWriter.createTable(headerLabels.size());
    // Run direction is set before addHeaderRow, which reads it to pick the spans of its cells.
    if (isRightToLeft) {
      studentTable.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
    }
    studentTable.setTotalWidth(columnWidths);
    addHeaderRow(bundle, headerLabels, studentTable, dataFont);

    addColumnHeaders(headerLabels, studentTable, dataFont);

    document.add(statementTable);

    // The global-access flag of the current assignment is passed as showDataUnfiltered, which the
    // access filter weighs for each row.
    PdfPTable studentTableReport = addStudentRows(conn,
                                                  studentTable,
                                                  catalogEntry,
                                                  dataFont,
                                                  selectedFilterIds,
                                                  tc.getLogicalDomain(),
                                                  tc.assignment().
                                                  get().
                                                  hasGlobalAccess(),
                                                  tc.getContextManager().
                                                  getNameFormat(),
                                                  tc.
                                                  getPermittedObjectPool());
    document.add(studentTableReport);
  }

  /**
   * addColumnHeaders adds column headers to table.
   */
  private final static void addColumnHeaders(List<String> headerLabels,
                                             PdfPTable studentTable,
                                             Font dataFont) {
    // Adds one bordered cell per label in list order, making the table's second header row.
    for (int i = 0; i < headerLabels.size(); i++) {
      String headerLabel = headerLabels.get(i);
      addText(studentTable, headerLabel, true, dataFont);
    }
  }

  private final static void addHeaderRow(ResourceBundle bundle,
                                         List headerLabels,
                                         PdfPTable studentTable,
                                         Font dataFont) {
    // The two spans swap in RTL so the grouped block keeps its side when the columns are mirrored:
    // LTR uses 5 then 4, RTL uses 4 then 5.
    int gradeWidth =
        studentTable.getRunDirection() ==
        PdfWriter.RUN_DIRECTION_RTL ? 4 : 5;
    int tutAssigned =
        studentTable.getRunDirection() ==
        PdfWriter.RUN_DIRECTION_RTL ? 5 : 4;
    // The first group's caption is a bundle string in upper case; the later group cells are blank.
    PdfPCell cell = new PdfPCell(new Phrase(bundle.getString(decodeString(-32524,
              16291)).
                                            toUpperCase(), dataFont));
    cell.setRunDirection(studentTable.getRunDirection());
    cell.setColspan(gradeWidth);
    addCell(studentTable, cell, true);
    // The middle cell covers whatever columns the two groups leave over. With eight labels this is
    // 8 - 5 - 4 = -1, so it is not added.
    int personal = headerLabels.size() - gradeWidth - tutAssigned;
    if (personal > 0) {
      cell = new PdfPCell(new Phrase(
          "", dataFont));
      cell.setRunDirection(studentTable.getRunDirection());
      cell.setColspan(personal);
      addCell(studentTable, cell, true);
    }
    cell = new PdfPCell(new Phrase(
        "", dataFont));
    cell.setRunDirection(studentTable.getRunDirection());
    cell.setColspan(tutAssigned);
    addCell(studentTable, cell, true);
  }

  private final static List<String> headerLabels(ResourceBundle bundle) {
    // Eight bundle lookups in fixed column order, from the running number on the reading side
    // onward.
    List<String> locationList = new ArrayList();
    locationList.add(bundle.getString(decodeString(-32548, 17401)));
    locationList.add(bundle.getString(decodeString(-32571, -15852)));
    locationList.add(bundle.getString(decodeString(-32545, 6618)));
    locationList.add(bundle.getString(decodeString(-32574, -29049)));
    locationList.add(bundle.getString(decodeString(-32547, -28147)));
    locationList.add(bundle.getString(decodeString(-32561, 4737)));
    locationList.add(bundle.getString(decodeString(-32563, 1367)));
    locationList.add(bundle.getString(decodeString(-32564, -29090)));

    return locationList;
  }

  /**
   * buildSummaryTable builds summary table for for the student detail records.
   * @return PdfPTable
   */
  private final static PdfPTable buildSummaryTable(ContextManager cm,
                                                   ResourceBundle bundle,
                                                   AccessContext accessContext,
                                                   CalendarFactory calendarFactory,
                                                   AssessmentItem catalogEntry,
                                                   Course program,
                                                   Font fontArial10b,
                                                   TitleFormat titleAndIdFormat,
                                                   Map<String, String> typeMap,
                                                   boolean isRightToLeft,
                                                   PermittedObjectPool permittedObjectPool) throws
      DocumentException {
    // Wraps the detail table in a single-column table so it can be nested as one cell of the
    // page's statement table.
    PdfPTable table = DocumentFooterWriter.createTable(1);
    if (isRightToLeft) {
      table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
    }

    // One entry because the wrapper has a single column.
    float[] colwidths =
        new float[] {
        31.0f
    };
    table.setTotalWidth(colwidths);
    PdfPTable cell =
        buildDetailTable(
            cm,
            bundle,
            accessContext,
            calendarFactory,
            catalogEntry,
            program,
            fontArial10b,
            titleAndIdFormat,
            typeMap,
            isRightToLeft,
            permittedObjectPool);

    nestTable(table, cell); // Adds as nested table.
    return table;
  }

  /**
   * buildDetailTable builds the detail rows for the summary table.
   * @return PdfPTable
   */
  public final static PdfPTable buildDetailTable(ContextManager cm,
                                                 ResourceBundle bundle,
                                                 AccessContext accessContext,
                                                 CalendarFactory calendarFactory,
                                                 AssessmentItem catalogEntry,
                                                 Course program,
                                                 Font fontArial10,
                                                 TitleFormat titleAndIdFormat,
                                                 Map<String, String> typeMap,
                                                 boolean isRightToLeft,
                                                 PermittedObjectPool permittedObjectPool) throws
      DocumentException {
    // Two-column label/value grid. Label and value cells are added in pairs, so each branch below
    // must add an even number of cells to keep rows aligned.
    PdfPTable table = DocumentFooterWriter.createTable(2);

    if (isRightToLeft) {
      table.setRunDirection(PdfWriter.RUN_DIRECTION_RTL);
    }

    float[] colwidths;

    // The label column is the narrow one (20 against 70); the order is swapped in RTL so labels
    // stay at the reading start.
    if (isRightToLeft) {

      colwidths = new float[] {
                  70, 20};

    } else {
      colwidths = new float[] {
                  20, 70};

    }
    table.setTotalWidth(colwidths);

    // Title row; the label has no separator appended, while the later labels get one from
    // decodeString.
    addText(table, bundle.getString(decodeString(-32573,
    -26897)) + "",
            false, fontArial10);
    addText(table,
            titleAndIdFormat.format(program.getTitleAndId()),
            false, fontArial10);

    addText(table, bundle.getString(decodeString(-32569, -3387)) + decodeString(-32576, -20220),
            false, fontArial10);
    addText(table,
            EKPDate.showDate(catalogEntry.
                             getDateRange().start.orNull(), true,
                             bundle.getLocale(),
                             calendarFactory),
            false, fontArial10);

    addText(table, bundle.getString(decodeString(-32551, 301)) +
                   decodeString(-32576, -20220),
            false, fontArial10);
    addText(table,
            EKPDate.showDate(catalogEntry.getDateRange().end.
        orNull(), true,
                             bundle.getLocale(),
                             calendarFactory),
            false, fontArial10);

    addText(table, bundle.getString(decodeString(-32570, 371)) +
                   decodeString(-32576, -20220),
            false, fontArial10);
    addText(table,
            LanguageResolver.localize(cm,
                                        bundle,
                                        program.getLanguageId()),
            false, fontArial10);

    addText(table,
            bundle.getString(decodeString(-32546, 5679)) +
            decodeString(-32576, -20220),
            false,
            fontArial10);
    // Only tutors the permission pool lets the user see are kept. entryKeyText supplies each
    // entry's key text to the filter.
    Collection<Map.Entry<String, UserName>> tutorList =
        permittedObjectPool.filterPermitted(catalogEntry.
                                               getTutors().
                                               entrySet(),
                                               ReportR210C::entryKeyText,
                                               com.lorlator.objects.ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER,
                                               new ArrayList());

    // Collectors.toMap throws IllegalStateException if two kept entries share a key. The values
    // come out in the resulting map's iteration order, which need not match the input order.
    Map<String, UserName> tutorMap =
        tutorList.stream().collect(Collectors.toMap(
            ReportR210C::entryKey,
            ReportR210C::entryValue));

    Collection<UserName> tutorCollection =
        tutorMap.values();
    int size = tutorMap.keySet().size();
    // With no tutors, one empty value cell completes the label's row.
    if (size == 0) {
      addText(table,
              "", false, fontArial10);
    }

    // The first tutor fills the value cell next to the label. Every tutor except the last is
    // followed by an empty cell that becomes the label cell of the next row. For three tutors the
    // cells are T1, "", T2, "", T3, giving rows (label, T1), ("", T2), ("", T3).
    for (UserName tutor : tutorCollection) {
      addText(table,
              tutor.getDisplayName(), false,
              fontArial10);
      size--;
      if (size != 0) {
        addText(table,
                "", false, fontArial10);
      }
    }

    addText(table,
            bundle.getString(decodeString(-32567, -31932)) +
            decodeString(-32576, -20220),
            false,
            fontArial10);

    // The item's type text is resolved with the filter type names loaded once in buildReport.
    addText(table,
            catalogEntry.getTypeText(bundle, typeMap), false,
            fontArial10);

    return table;
  }

  /**
   * addStudentRows returns the student rows for this assignment.
   *
 * @throws SQLException
   */
  public final static PdfPTable addStudentRows(Connection conn,
                                               PdfPTable studentTable,
                                               CatalogEntry catalogEntry,
                                               Font dataFont,
                                               Set<String> selectedFilterIds,
                                               AccessFilter accessFilter,
                                               boolean showDataUnfiltered,
                                               NameFormat nameFormat,
                                               PermittedObjectPool poOl)
      throws SQLException {

    // Default status list is every course status except NOT_STARTED and IN_PROCESS. It is replaced
    // by the selected filter ids when any are given.
    String inList = CourseStatus.toInList(CourseStatus.except(CourseStatus.all() ,
                                                  new CourseStatus[] {
                                                  CourseStatus.NOT_STARTED,
                                                  CourseStatus.IN_PROCESS
    }));

    // Permission clause for the report user. Its SQL may be empty, and its parameter is bound only
    // when it is not.
    final PermissionClause utJUserId = Utility.permissionClauseFor(decodeString(-32553, 14111), poOl);

    //check for filters
    if (selectedFilterIds != null &&
        selectedFilterIds.size() != 0) {
      // The status list is written into the SQL text itself; it is not a bound parameter.
      inList = CourseStatus.idsToInList(selectedFilterIds);
    }

    // The query is assembled from decoded fragments in a fixed order: the select text, the status
    // list, the permission clause and then the closing fragment. The placeholders must line up
    // with the bindings below.
    StringBuilder statementBuilder = new StringBuilder();
    statementBuilder.append(decodeString(-32560, 23179)).append(decodeString(-32565, 7266)).
        append(decodeString( -32559, 2824)).append(
            decodeString(-32575,
        30147)).append(decodeString(-32554,
        16261)).append(
            inList);

    statementBuilder.append(
        utJUserId.getSql());
    statementBuilder.append(
      decodeString(-32562, -28094));

    PreparedStatement pstmt = conn.
                              prepareStatement(statementBuilder.
        toString());

    try {
      // Placeholder 1 is always the catalog entry id.
      pstmt.setString(1, catalogEntry.getId());
      // Placeholder 2 exists only when the permission clause contributed SQL, so it is bound under
      // the same condition.
      if (StringUtils.isNotEmpty(
          utJUserId.getSql())) {
        pstmt.setInt(2,
                     utJUserId.getParameter().getValue());
      }

      ResultSet rs = pstmt.executeQuery();

      try {
        // Running number shown in the first column. It counts only rows that pass the access
        // check, and it keeps counting into the blank rows after the data.
        int i = 1;
        while (rs.next()) {
          String itemId = rs.getString(1);
          String userFirst = rs.getString(2);
          String userMiddle = rs.getString(3);
          String userLast = rs.getString(4);
          String status = rs.getString(5);
          String lastDate = rs.getString(6);
          String filterId = rs.getString(7);
          String userPid = rs.
                           getString(8);

          // Rows whose filter id the access filter rejects are dropped before any cell is written,
          // so the table never gets a partial row.
          if (!accessFilter.isAccessible(filterId,
                                 showDataUnfiltered)) {
            continue;
          }

          // The fourth and fifth result columns are passed to lookupName as lookups 1 and 2. A
          // null result is shown as an empty cell.
          String tutor1 = UserPermissionHelper.lookupName(conn,
              1, userLast);

          String tutor2 = UserPermissionHelper.lookupName(conn,
              2, status);

          // The displayed name is built from the eighth, third and second result columns.
          String fullName = nameFormat.formatNameAndPid(new UserName(userPid,
              userMiddle,
              userFirst));

          // Exactly eight bordered cells per row, matching the eight header columns; the last two
          // are left blank.
          addText(studentTable, String.valueOf(i++), true, dataFont);
          addText(studentTable, fullName, true, dataFont);
          addText(studentTable, itemId, true, dataFont);
          tutor1 = tutor1 == null ? ""
                   : tutor1;
          addText(studentTable, tutor1, true, dataFont);
          tutor2 = tutor2 == null ? ""
                   : tutor2;
          addText(studentTable, tutor2, true, dataFont);
          addText(studentTable, lastDate, true, dataFont);
          addText(studentTable, "", true, dataFont);
          addText(studentTable, "", true, dataFont);
        }
        // Adds 40 cells, which is five blank rows of eight, with only the first cell of each row
        // numbered. After three data rows the blank rows are numbered 4 to 8.
        for (int j = 0; j < 40; j++) {
          if ((j % 8) == 0) {
            addText(studentTable, String.
                    valueOf(i++) + "\n",
                    true, dataFont);
          } else {
            addText(studentTable, "",
                    true, dataFont);
          }
        }

      } finally {
        // Nested finally blocks close the result set and then the statement, even when reading or
        // layout fails.
        rs.close();
      }
    } finally {
      pstmt.close();
    }
    return studentTable;
  }

  /**
   * Wraps a whole table in one borderless cell of the outer table.
   */
  private final static PdfPTable nestTable(PdfPTable table, PdfPTable nested) {
    PdfPCell cell = new PdfPCell(nested);
    return addCell(table, cell, false);
  }

  private final static PdfPTable addText(PdfPTable studentTable,
                                         String tutor1,
                                         boolean data,
                                         Font dataFont) {
    // A null text becomes "" so every caller gets a cell, and the row's column count stays intact.
    tutor1 = tutor1 == null ? ""
             : tutor1;
    return addCell(studentTable, new PdfPCell(new Phrase(tutor1, dataFont)),
                   data);
  }

  private final static PdfPTable addCell(PdfPTable table,
                                         PdfPCell pdfPCell,
                                         boolean data) {
    // Only data cells keep their borders; labels, spacers and nested tables are drawn without
    // them.
    if (!data) {
      pdfPCell.setBorder(PdfPCell.NO_BORDER);
    }
    table.addCell(pdfPCell);
    return table;
  }

  /**
   * Returns the decoded entry for the index derived from i, decoding it on first use and then
   * serving it from decodedCache. Because the cache is keyed on i alone, j only matters on the
   * first call for an index. Every shown call that uses a given i passes the same j with it.
   */
  private static String decodeString(int i, int j) {
    // XOR with the constant and keep the low 16 bits to get the table index. For example, -32566
    // is 0xFFFF80CA; XOR 0xFFFF80D5 gives 0x1F, which is index 31.
    int seed = (i ^ 0xffff80d5) & 0xffff;
    if (decodedCache[seed] == null) {
      final char[] s = encodedStrings[(seed)].toCharArray();

      int offset;
      // The offset is chosen by the low byte of the entry's first, still-encoded character; any
      // value from 255 up falls to the default.
      switch (s[0] & 0xff) {
        case 0: offset = 244; break;
        case 1: offset = 14; break;
        case 2: offset = 190; break;
        case 3: offset = 37; break;
        case 4: offset = 203; break;
        case 5: offset = 232; break;
        case 6: offset = 131; break;
        case 7: offset = 98; break;
        case 8: offset = 80; break;
        case 9: offset = 101; break;
        case 10: offset = 254; break;
        case 11: offset = 219; break;
        case 12: offset = 61; break;
        case 13: offset = 2; break;
        case 14: offset = 239; break;
        case 15: offset = 211; break;
        case 16: offset = 38; break;
        case 17: offset = 168; break;
        case 18: offset = 188; break;
        case 19: offset = 86; break;
        case 20: offset = 160; break;
        case 21: offset = 154; break;
        case 22: offset = 68; break;
        case 23: offset = 229; break;
        case 24: offset = 78; break;
        case 25: offset = 33; break;
        case 26: offset = 167; break;
        case 27: offset = 149; break;
        case 28: offset = 71; break;
        case 29: offset = 186; break;
        case 30: offset = 222; break;
        case 31: offset = 73; break;
        case 32: offset = 121; break;
        case 33: offset = 206; break;
        case 34: offset = 119; break;
        case 35: offset = 139; break;
        case 36: offset = 214; break;
        case 37: offset = 215; break;
        case 38: offset = 123; break;
        case 39: offset = 132; break;
        case 40: offset = 164; break;
        case 41: offset = 51; break;
        case 42: offset = 231; break;
        case 43: offset = 245; break;
        case 44: offset = 41; break;
        case 45: offset = 175; break;
        case 46: offset = 138; break;
        case 47: offset = 161; break;
        case 48: offset = 192; break;
        case 49: offset = 133; break;
        case 50: offset = 242; break;
        case 51: offset = 67; break;
        case 52: offset = 83; break;
        case 53: offset = 12; break;
        case 54: offset = 124; break;
        case 55: offset = 212; break;
        case 56: offset = 218; break;
        case 57: offset = 5; break;
        case 58: offset = 22; break;
        case 59: offset = 146; break;
        case 60: offset = 8; break;
        case 61: offset = 233; break;
        case 62: offset = 45; break;
        case 63: offset = 35; break;
        case 64: offset = 193; break;
        case 65: offset = 24; break;
        case 66: offset = 201; break;
        case 67: offset = 91; break;
        case 68: offset = 75; break;
        case 69: offset = 207; break;
        case 70: offset = 95; break;
        case 71: offset = 96; break;
        case 72: offset = 49; break;
        case 73: offset = 204; break;
        case 74: offset = 109; break;
        case 75: offset = 225; break;
        case 76: offset = 213; break;
        case 77: offset = 172; break;
        case 78: offset = 235; break;
        case 79: offset = 92; break;
        case 80: offset = 220; break;
        case 81: offset = 18; break;
        case 82: offset = 32; break;
        case 83: offset = 155; break;
        case 84: offset = 23; break;
        case 85: offset = 82; break;
        case 86: offset = 237; break;
        case 87: offset = 118; break;
        case 88: offset = 255; break;
        case 89: offset = 241; break;
        case 90: offset = 249; break;
        case 91: offset = 90; break;
        case 92: offset = 127; break;
        case 93: offset = 166; break;
        case 94: offset = 79; break;
        case 95: offset = 115; break;
        case 96: offset = 143; break;
        case 97: offset = 182; break;
        case 98: offset = 130; break;
        case 99: offset = 217; break;
        case 100: offset = 147; break;
        case 101: offset = 87; break;
        case 102: offset = 81; break;
        case 103: offset = 196; break;
        case 104: offset = 240; break;
        case 105: offset = 104; break;
        case 106: offset = 69; break;
        case 107: offset = 128; break;
        case 108: offset = 251; break;
        case 109: offset = 236; break;
        case 110: offset = 16; break;
        case 111: offset = 112; break;
        case 112: offset = 178; break;
        case 113: offset = 3; break;
        case 114: offset = 57; break;
        case 115: offset = 48; break;
        case 116: offset = 140; break;
        case 117: offset = 110; break;
        case 118: offset = 52; break;
        case 119: offset = 230; break;
        case 120: offset = 30; break;
        case 121: offset = 145; break;
        case 122: offset = 1; break;
        case 123: offset = 180; break;
        case 124: offset = 169; break;
        case 125: offset = 247; break;
        case 126: offset = 77; break;
        case 127: offset = 76; break;
        case 128: offset = 113; break;
        case 129: offset = 55; break;
        case 130: offset = 56; break;
        case 131: offset = 195; break;
        case 132: offset = 31; break;
        case 133: offset = 60; break;
        case 134: offset = 191; break;
        case 135: offset = 7; break;
        case 136: offset = 103; break;
        case 137: offset = 135; break;
        case 138: offset = 187; break;
        case 139: offset = 111; break;
        case 140: offset = 157; break;
        case 141: offset = 224; break;
        case 142: offset = 152; break;
        case 143: offset = 227; break;
        case 144: offset = 223; break;
        case 145: offset = 221; break;
        case 146: offset = 189; break;
        case 147: offset = 62; break;
        case 148: offset = 205; break;
        case 149: offset = 144; break;
        case 150: offset = 64; break;
        case 151: offset = 25; break;
        case 152: offset = 28; break;
        case 153: offset = 171; break;
        case 154: offset = 170; break;
        case 155: offset = 253; break;
        case 156: offset = 29; break;
        case 157: offset = 120; break;
        case 158: offset = 194; break;
        case 159: offset = 19; break;
        case 160: offset = 9; break;
        case 161: offset = 58; break;
        case 162: offset = 43; break;
        case 163: offset = 202; break;
        case 164: offset = 6; break;
        case 165: offset = 252; break;
        case 166: offset = 125; break;
        case 167: offset = 46; break;
        case 168: offset = 39; break;
        case 169: offset = 200; break;
        case 170: offset = 50; break;
        case 171: offset = 174; break;
        case 172: offset = 0; break;
        case 173: offset = 20; break;
        case 174: offset = 107; break;
        case 175: offset = 100; break;
        case 176: offset = 199; break;
        case 177: offset = 151; break;
        case 178: offset = 248; break;
        case 179: offset = 74; break;
        case 180: offset = 209; break;
        case 181: offset = 114; break;
        case 182: offset = 66; break;
        case 183: offset = 179; break;
        case 184: offset = 129; break;
        case 185: offset = 21; break;
        case 186: offset = 72; break;
        case 187: offset = 185; break;
        case 188: offset = 116; break;
        case 189: offset = 234; break;
        case 190: offset = 88; break;
        case 191: offset = 177; break;
        case 192: offset = 184; break;
        case 193: offset = 158; break;
        case 194: offset = 141; break;
        case 195: offset = 53; break;
        case 196: offset = 94; break;
        case 197: offset = 226; break;
        case 198: offset = 126; break;
        case 199: offset = 228; break;
        case 200: offset = 208; break;
        case 201: offset = 36; break;
        case 202: offset = 59; break;
        case 203: offset = 246; break;
        case 204: offset = 183; break;
        case 205: offset = 70; break;
        case 206: offset = 84; break;
        case 207: offset = 216; break;
        case 208: offset = 10; break;
        case 209: offset = 47; break;
        case 210: offset = 108; break;
        case 211: offset = 176; break;
        case 212: offset = 105; break;
        case 213: offset = 134; break;
        case 214: offset = 163; break;
        case 215: offset = 13; break;
        case 216: offset = 102; break;
        case 217: offset = 173; break;
        case 218: offset = 63; break;
        case 219: offset = 162; break;
        case 220: offset = 93; break;
        case 221: offset = 136; break;
        case 222: offset = 4; break;
        case 223: offset = 17; break;
        case 224: offset = 54; break;
        case 225: offset = 238; break;
        case 226: offset = 99; break;
        case 227: offset = 15; break;
        case 228: offset = 250; break;
        case 229: offset = 165; break;
        case 230: offset = 11; break;
        case 231: offset = 156; break;
        case 232: offset = 26; break;
        case 233: offset = 150; break;
        case 234: offset = 137; break;
        case 235: offset = 44; break;
        case 236: offset = 40; break;
        case 237: offset = 210; break;
        case 238: offset = 27; break;
        case 239: offset = 97; break;
        case 240: offset = 42; break;
        case 241: offset = 117; break;
        case 242: offset = 34; break;
        case 243: offset = 89; break;
        case 244: offset = 142; break;
        case 245: offset = 106; break;
        case 246: offset = 122; break;
        case 247: offset = 243; break;
        case 248: offset = 153; break;
        case 249: offset = 85; break;
        case 250: offset = 198; break;
        case 251: offset = 181; break;
        case 252: offset = 148; break;
        case 253: offset = 65; break;
        case 254: offset = 159; break;
        default: offset = 197; break;
      }

      // The low byte of j minus the offset, wrapped into 0..255, seeds the key for even positions.
      // For j = 7099 (0x1BBB) the low byte is 187.
      int n = (j & 0xff) - offset;
      if (n < 0) {
        n += 256;
      }

      // The high byte of the low 16 bits of j, minus the offset and wrapped the same way, seeds
      // the key for odd positions. For j = 7099 that byte is 27.
      int m = ((j & 0xffff) >>> 8) - offset;
      if (m < 0) {
        m += 256;
      }

      // Even and odd positions use separate rolling keys
      for (int x = 0; x < s.length; x++) {
        if (x % 2 == 0) {
          s[x] = (char) (s[x] ^ n);
          // The key is rotated right by 3 within 8 bits and mixed with the decoded character. Each
          // character therefore depends on every earlier character of the same parity.
          n = ((n >>> 3 | n << 5) ^ s[x]) & 0xff;
        } else {
          s[x] = (char) (s[x] ^ m);
          m = ((m >>> 3 | m << 5) ^ s[x]) & 0xff;
        }
      }

      // Interned and cached, so repeated requests for an index return the same instance.
      decodedCache[seed] = new String(s).intern();
    }
    return decodedCache[seed];
  }

  /**
   * Supplies each tutor entry's key to filterPermitted in buildDetailTable.
   */
  private static  String entryKeyText(Map.Entry<String, UserName> entry) {
    return entry.getKey();
  }

  /**
   * Key extractor for Collectors.toMap when the filtered tutor entries are rebuilt into a map.
   */
  private static  String entryKey(Map.Entry<String, UserName> entry) {
    return entry.getKey();
  }

  /**
   * Value extractor for the same toMap call; the tutor's display name is read from this value.
   */
  private static  UserName entryValue(Map.Entry<String, UserName> entry) {
    return entry.getValue();
  }
}
