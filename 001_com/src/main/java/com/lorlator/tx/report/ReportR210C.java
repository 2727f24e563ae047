/*
 * Builds a landscape A4 PDF report for one or more course sessions, one run of pages per session,
 * where each page holds a heading, a session details block and an eight-column table of the people
 * the status-filtered query returns, followed by five numbered blank rows. execute reads the
 * request and hands the session ids and status filter to createGenerator. createGenerator owns the
 * PDF document and the BatchReportGenerator, opening and closing them around the per-session loop.
 * addSectionPages picks one heading per page, and addSectionDetails fills each page through the
 * static table helpers. The document is opened by whichever method first starts a page, and
 * createGenerator adds a notice page if none was started. Bundle keys, SQL fragments and parameter
 * names come from decode, which reads a table unpacked once in the static initializer.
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
import com.lorlator.appl.CatalogItem;
import com.lorlator.appl.CatalogListener;
import com.lorlator.appl.lookup.CourseLookup;
import com.lorlator.appl.filter.AccessEvaluator;
import com.lorlator.appl.navigation.CourseSession;
import com.lorlator.appl.navigation.SessionActivity;
import com.lorlator.appl.navigation.CourseSessionRepository;
import com.lorlator.appl.navigation.SessionRecordRepository;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.registry.CatalogRegistry;
import com.lorlator.appl.language.Labels;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.user.AttributeHelper;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.PersonName;
import com.lorlator.core.Info;
import com.lorlator.core.ContextManager;
import com.lorlator.newreports.BatchReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.objects.ObjectType;
import com.lorlator.pdf.PdfFactory;
import com.lorlator.format.TitleAndIdFormat;
import com.lorlator.custom.pdf.builder.PdfDocumentBuilder;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.tx.catalog.session.SessionRange;
import com.lorlator.util.EKPDate;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.Validate;
import com.lorlator.util.BooleanStrings;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds no instance state, so all data passes through method parameters; the only shared state is
 * the static literal table and its decode cache.
 */
public final class ReportR210C
implements Transaction {
    /**
     * Chooses between two outputs. When the redirect parameter is true, it builds the report for
     * the single course id in the request and points the response at the file's download URL. That
     * path passes null statuses, so addStudentRows falls back to its default status set. Otherwise
     * it takes the session ids and the status filter from multi-valued request parameters and
     * shows the generator's view.
     */
    @Override
    public final void execute(TransactionContext tx) throws SQLException, IOException {
        HttpServletRequest request;
        int[] flags = ReportParameters.controlFlags();
        if (BooleanStrings.isTrue(tx.getStringParameter(PARAM_REDIRECT, ""))) {
            // createGenerator has already closed the document and run generator.finish when it
            // returns, so the download URL is read after the file is finished.
            tx.setRedirectUrl(this.createGenerator(tx, Collections.singleton(tx.getStringParameter(PARAM_COURSE_ID)), null).getDownloadUrl());
            // When controlFlags returns null, the redirect path ends here without setting a view.
            if (flags == null) return;
        }
        request = tx.getRequest();
        // Every id in the session set gets its own run of pages; a status set that is null or
        // empty later means the default statuses.
        Set<String> subcontexts = Utility.getParameterValues(ReportOptionsKey.u_2.toString(), request);
        Set<String> statuses = Utility.getParameterValues(ReportOptionsKey.aE.toString(), request);
        tx.setView(this.createGenerator(tx, subcontexts, statuses).getView());
    }

    /**
     * Creates the generator and the PDF document, writes pages for every id in contexts, and
     * returns the generator. The finally block closes the document and then calls generator.finish
     * on both normal and exceptional exits. A DocumentException is rethrown unchecked as a
     * RuntimeException, because this method only declares IO and SQL exceptions.
     */
    private BatchReportGenerator createGenerator(TransactionContext tx, Set<String> contexts, Set<String> statuses) throws FileNotFoundException, IOException, SQLException {
        ResourceBundle rb = tx.getBundle();
        int[] flags = ReportParameters.controlFlags();
        Connection connection = tx.getConnection();
        CalendarFactory cf = tx.calendarFactory();
        ContextManager contextManager = tx.getContextManager();
        CatalogRegistry registry = contextManager.getCatalogRegistry();
        Info adminSettings = contextManager.getInfo();
        // The generator supplies the output stream that the PDF is written into and takes its
        // output directory from the report settings.
        BatchReportGenerator generator = new BatchReportGenerator(contextManager, tx.getUserSession().getUser(), decode(24762, -2842), rb.getString(decode(24741, -3375)), tx.getContextManager().getSettings().getReports().getOutputDirectory(), connection);
        Document doc = null;
        try {
            // The base font comes from an admin setting. The 7 point normal-style font built from
            // it is passed to every cell in the report.
            BaseFont baseFont = PdfFactory.createBaseFont(adminSettings.getProperty(decode(24753, 23002)));
            Font font = new Font(baseFont, 7.0F, 0);
            doc = new PdfDocumentBuilder(contextManager.getInfo(), contextManager.getDocumentSettings(), PdfDocumentBuilder.pageSettings(tx.getContextManager().getInfo())).createDocument(generator.output, decode(24742, -3447), rb.getString(decode(24741, -3375)));
            // Landscape A4 is set before any page is started, so it applies to the pages that the
            // helpers later begin with open and newPage.
            doc.setPageSize(PageSize.A4.rotate());
            boolean rtl = tx.getUserSession().getLanguage().isRightToLeft();
            Map<String, String> labels = CourseLookup.loadLabels(connection, contextManager);
            TitleAndIdFormat titleAndIdFormat = tx.getTitleAndIdFormat();
            // Eight relative column widths for the row table, one per header label. The
            // right-to-left array is the left-to-right one reversed, and both sum to 61.6.
            float[] detailsColWidths = rtl ? new float[]{7.7f, 7.7f, 7.7f, 7.7f, 7.7f, 7.7f, 13.4f, 2.0f} : new float[]{2.0f, 13.4f, 7.7f, 7.7f, 7.7f, 7.7f, 7.7f, 7.7f};
            // SessionRange supplies the weekday window used in day-by-day mode. It is read once
            // and reused for every session.
            SessionRange sessionRange = new SessionRange(tx);
            int sessionDayMin = sessionRange.start();
            int sessionDayMax = sessionRange.end();
            // Sessions are processed in the set's iteration order, and each one's pages are
            // appended to the same document.
            for (String sectionId : contexts) {
                // Each id must resolve to a session, since the result of find is used directly to
                // look up the catalog item.
                CourseSession session = new CourseSessionRepository(connection).find(sectionId);
                CatalogItem item = contextManager.getCatalogRegistry().getCatalog().findItem(connection, session.getCatalogItemId());
                this.addSectionPages(sectionId, doc, rb, connection, cf, registry, contextManager, session, item, font, titleAndIdFormat, labels, detailsColWidths, rtl, statuses, sessionDayMin, sessionDayMax, tx);
                if (flags != null) break;
            }
            // If no session started a page, for example when no day of any period fell inside the
            // weekday window, the document is opened here and given a single notice page so the
            // file has content.
            if (!doc.isOpen()) {
                doc.open();
                doc.newPage();
                this.addEmptyNotice(doc, rb, font, rtl);
            }
            return generator;
        }
        catch (DocumentException e) {
            throw new RuntimeException(e);
        }
        finally {
            if (doc != null) {
                doc.close();
            }
            generator.finish(connection);
        }
    }

    /**
     * Writes all pages for one session and returns a map from zero-based page index to that page's
     * heading. A schedule of two or more activities gives one page per activity. Otherwise, pages
     * follow the calendar days of the session period, filtered by the weekday window. Each page
     * opens the document if needed, calls newPage, and is then filled by addSectionDetails.
     */
    public final Map<Integer, String> addSectionPages(String sectionId, Document doc, ResourceBundle rb, Connection connection, CalendarFactory cf, CatalogRegistry registry, ContextManager contextManager, CourseSession session, CatalogItem item, Font font, TitleAndIdFormat titleAndIdFormat, Map<String, String> labels, float[] detailsColWidths, boolean rtl, Set<String> statuses, int sessionDayMin, int sessionDayMax, TransactionContext transactionContext) throws DocumentException, SQLException {
        int[] flags = ReportParameters.controlFlags();
        HashMap<Integer, String> pageNums = new HashMap<Integer, String>();
        int page = 0;
        // The number of activities loaded here decides between the two page modes.
        List<SessionActivity> schedule = new SessionRecordRepository(connection, contextManager).findActivities(sectionId);
        Calendar calendar = cf.get();
        // A schedule with zero or one activity takes the day-by-day path below, so a single
        // activity never gets its own dated heading.
        if (!(Validate.isEmpty(schedule) || schedule.size() <= 1)) {
            for (SessionActivity activity : schedule) {
                // Fallback heading built from two bundle strings, used when the activity has
                // neither a start date nor an end date.
                String activityLabel = decode(24736, 14933) + rb.getString(decode(24739, 22467)) + decode(24754, 24774) + rb.getString(decode(24765, 11460));
                // With either date present, the heading shows both; a missing one is passed to
                // showFixedDate as null.
                if (activity.getStartDate() != null || activity.getEndDate() != null) {
                    activityLabel = decode(24736, 14933) + rb.getString(decode(24739, 22467)) + decode(24754, 24774) + EKPDate.showFixedDate(activity.getStartDate(), rb.getLocale(), false) + decode(24748, 1112) + EKPDate.showFixedDate(activity.getEndDate(), rb.getLocale(), false) + "";
                }
                if (!doc.isOpen()) {
                    doc.open();
                }
                doc.newPage();
                // Post-increment keeps the keys at 0, 1, 2 and so on, in page order.
                pageNums.put(page++, activityLabel);
                this.addSectionDetails(doc, rb, connection, cf, registry, session, item, activityLabel, font, titleAndIdFormat, labels, detailsColWidths, rtl, statuses, transactionContext);
                if (flags != null) break;
            }
            return pageNums;
        }
        // The day walk needs both ends of the period. If either is missing, the calendar is
        // dropped and the loop below runs once, producing a single page with an empty heading and
        // no weekday filter.
        if (session.getPeriod().start.orNull() != null && session.getPeriod().end.orNull() != null) {
            calendar.setTime((Date)session.getPeriod().start.orNull());
        } else {
            calendar = null;
        }
        // Walks one day at a time from the period start. Calendar field 7 is DAY_OF_WEEK (1 is
        // Sunday, 7 is Saturday) and field 5 is DAY_OF_MONTH, so each pass tests the current
        // weekday against the window and then advances one day.
        while (true) {
            boolean include = true;
            if (calendar != null) {
                // A normal window keeps the days between the bounds; for example, min 2 and max 6
                // keeps Monday to Friday. When min is above max, the other branch keeps days at or
                // after min or at or before max; for example, min 6 and max 2 keeps Friday,
                // Saturday, Sunday and Monday.
                if (sessionDayMin <= sessionDayMax && flags == null) {
                    include = calendar.get(7) >= sessionDayMin && calendar.get(7) <= sessionDayMax;
                } else {
                    // the allowed days wrap around the end of the week
                    include = calendar.get(7) >= sessionDayMin || calendar.get(7) <= sessionDayMax;
                }
            }
            if (include) {
                String heading = "";
                if (calendar != null) {
                    // The heading is the same decoded prefix used for activity headings, followed
                    // by the current day's date in the bundle locale.
                    heading = decode(24736, 14933) + EKPDate.showFixedDate(calendar.getTime(), rb.getLocale(), false) + "";
                }
                if (!doc.isOpen()) {
                    doc.open();
                }
                doc.newPage();
                pageNums.put(page++, heading);
                this.addSectionDetails(doc, rb, connection, cf, registry, session, item, heading, font, titleAndIdFormat, labels, detailsColWidths, rtl, statuses, transactionContext);
            }
            if (calendar != null) {
                calendar.add(5, 1);
            }
            // The loop continues while the advanced time is strictly before the period end, and
            // the start's time of day is kept. For a start of Monday 09:00, an end of Wednesday
            // 17:00 gives pages for Monday, Tuesday and Wednesday. An end of Wednesday 09:00 gives
            // Monday and Tuesday only. The start day is always tested once, even when the end is
            // earlier.
            if (calendar != null && calendar.getTime().before((Date)session.getPeriod().end.orNull())) continue;
            return pageNums;
        }
    }

    /**
     * Writes the one-cell borderless table used when no session page was added. Run direction 3 is
     * iText's right-to-left constant, applied for right-to-left languages.
     */
    private final void addEmptyNotice(Document doc, ResourceBundle rb, Font font, boolean rtl) throws DocumentException, SQLException {
        PdfPTable table = PdfFactory.createTable(1);
        PdfPCell cell = new PdfPCell(new Phrase(rb.getString(decode(24751, -19687)), font));
        if (rtl) {
            cell.setRunDirection(3);
        }
        ReportR210C.addCell(table, cell, false);
        doc.add(table);
    }

    /**
     * Fills one page in three steps: the heading table, added at once, then a layout table with
     * the session details and three blank spacer rows, then the eight-column row table with its
     * title row and header labels. The row table is added to the document only after
     * addStudentRows has filled it. A SQLException from that query therefore leaves the page with
     * the heading and details but no row table.
     */
    public final void addSectionDetails(Document doc, ResourceBundle rb, Connection connection, CalendarFactory cf, CatalogRegistry registry, CourseSession session, CatalogItem item, String activityLabel, Font font, TitleAndIdFormat titleAndIdFormat, Map<String, String> labels, float[] detailsColWidths, boolean rtl, Set<String> statuses, TransactionContext transactionContext) throws DocumentException, SQLException {
        PdfPTable layout = PdfFactory.createTable(1);
        if (rtl) {
            layout.setRunDirection(3);
        }
        PdfPTable headerTable = PdfFactory.createTable(1);
        // The heading cell is a localized prefix followed by the heading from addSectionPages; the
        // empty cell added after it puts a blank row under the heading.
        PdfPCell activityCell = new PdfPCell(new Phrase(rb.getString(decode(24745, -24958)) + activityLabel, font));
        if (rtl) {
            activityCell.setRunDirection(3);
        }
        ReportR210C.addCell(headerTable, activityCell, false);
        ReportR210C.addTextCell(headerTable, "", false, font);
        doc.add(headerTable);
        // The transaction's permission pool is passed on so the details block lists only permitted
        // instructors.
        ReportR210C.addNestedTable(layout, ReportR210C.buildDetailsSection(transactionContext.getContextManager(), rb, registry, cf, session, item, font, titleAndIdFormat, labels, rtl, transactionContext.getPermittedObjectPool()));
        ReportR210C.addTextCell(layout, "", false, font);
        ReportR210C.addTextCell(layout, "", false, font);
        ReportR210C.addTextCell(layout, "", false, font);
        List<String> detailLabels = ReportR210C.headerLabels(rb);
        PdfPTable main = PdfFactory.createTable(detailLabels.size());
        if (rtl) {
            main.setRunDirection(3);
        }
        // The widths array from createGenerator must have one entry per column, which is eight
        // here.
        main.setTotalWidth(detailsColWidths);
        ReportR210C.addHeaderTitleRow(rb, detailLabels, main, font);
        ReportR210C.addHeaderCells(detailLabels, main, font);
        // The layout goes into the document before the row query runs; the row table follows it.
        doc.add(layout);
        // Row filtering uses the transaction's logical domain and whether the current assignment
        // is domain restricted; assignment().get() expects an assignment to be present.
        ReportR210C.addStudentRows(connection, main, session, font, statuses, transactionContext.getLogicalDomain(), transactionContext.assignment().get().isDomainRestricted(), transactionContext.nameFormat(), transactionContext.getPermittedObjectPool());
        doc.add(main);
    }

    /**
     * Adds the header labels as bordered cells, forming the second header row. It reads indexes 0
     * to 7, so the list must hold at least eight labels.
     */
    private static final void addHeaderCells(List<String> detailLabels, PdfPTable main, Font font) {
        int[] flags = ReportParameters.controlFlags();
        int i = 0;
        while (i < 8) {
            ReportR210C.addTextCell(main, detailLabels.get(i), true, font);
            ++i;
            if (flags != null) break;
        }
    }

    /**
     * Adds the title row above the header labels. The uppercased title cell spans srn columns and
     * an empty cell spans orn columns, with the two spans swapped for right-to-left tables. A
     * middle filler spanning rremain columns is added only when the label count is larger than srn
     * plus orn.
     */
    private static final void addHeaderTitleRow(ResourceBundle rb, List<?> detailLabels, PdfPTable table, Font font) {
        int srn = table.getRunDirection() == 3 ? 4 : 5;
        int orn = table.getRunDirection() == 3 ? 5 : 4;
        PdfPCell cell = new PdfPCell(new Phrase(rb.getString(decode(24755, -20028)).toUpperCase(), font));
        cell.setRunDirection(table.getRunDirection());
        cell.setColspan(srn);
        ReportR210C.addCell(table, cell, true);
        int rremain = detailLabels.size() - srn - orn;
        if (rremain > 0) {
            PdfPCell cell2 = new PdfPCell(new Phrase("", font));
            cell2.setRunDirection(table.getRunDirection());
            cell2.setColspan(rremain);
            ReportR210C.addCell(table, cell2, true);
        }
        PdfPCell cell1 = new PdfPCell(new Phrase("", font));
        cell1.setRunDirection(table.getRunDirection());
        cell1.setColspan(orn);
        ReportR210C.addCell(table, cell1, true);
    }

    /**
     * Returns the localized column labels in column order. The count has to stay at eight to match
     * the eight widths from createGenerator and the eight cells that addStudentRows writes per
     * row.
     */
    private static final List<String> headerLabels(ResourceBundle rb) {
        ArrayList<String> detailLabels = new ArrayList<String>();
        detailLabels.add(rb.getString(decode(24749, -19848)));
        detailLabels.add(rb.getString(decode(24738, -13519)));
        detailLabels.add(rb.getString(decode(24746, 12875)));
        detailLabels.add(rb.getString(decode(24750, 21901)));
        detailLabels.add(rb.getString(decode(24759, 12419)));
        detailLabels.add(rb.getString(decode(24752, 6335)));
        detailLabels.add(rb.getString(decode(24766, -13299)));
        detailLabels.add(rb.getString(decode(24712, 29560)));
        return detailLabels;
    }

    /**
     * Wraps the details table in a one-column borderless layout table so it sits as a single
     * nested cell inside the page layout.
     */
    private static final PdfPTable buildDetailsSection(ContextManager contextManager, ResourceBundle rb, CatalogRegistry registry, CalendarFactory cf, CourseSession session, CatalogItem item, Font font, TitleAndIdFormat titleAndIdFormat, Map<String, String> labels, boolean rtl, PermittedObjectPool permittedObjectPool) throws DocumentException {
        PdfPTable layout = PdfFactory.createTable(1);
        if (rtl) {
            layout.setRunDirection(3);
        }
        layout.setTotalWidth(new float[]{31.0f});
        ReportR210C.addNestedTable(layout, ReportR210C.buildDetailsTable(contextManager, rb, registry, cf, session, item, font, titleAndIdFormat, labels, rtl, permittedObjectPool));
        return layout;
    }

    /**
     * Builds a two-column label-and-value table for the session: title, start date, end date,
     * language, instructors, and a description from session.describe. Column shares are 20 to 70,
     * mirrored for right-to-left. Cells fill the table two per row in the order they are added.
     * Each label must therefore be followed by exactly one value cell, or later labels shift into
     * the value column.
     */
    public static final PdfPTable buildDetailsTable(ContextManager contextManager, ResourceBundle rb, CatalogRegistry registry, CalendarFactory cf, CourseSession session, CatalogItem item, Font font, TitleAndIdFormat titleAndIdFormat, Map<String, String> labels, boolean rtl, PermittedObjectPool permittedObjectPool) throws DocumentException {
        int[] flags = ReportParameters.controlFlags();
        PdfPTable details = PdfFactory.createTable(2);
        if (rtl) {
            details.setRunDirection(3);
        }
        details.setTotalWidth(rtl ? new float[]{70.0f, 20.0f} : new float[]{20.0f, 70.0f});
        ReportR210C.addTextCell(details, rb.getString(decode(24714, 5218)) + "", false, font);
        ReportR210C.addTextCell(details, titleAndIdFormat.format(item.getTitleAndId()), false, font);
        ReportR210C.addTextCell(details, rb.getString(decode(24764, 2352)) + decode(24754, 24774), false, font);
        ReportR210C.addTextCell(details, EKPDate.showDate((Date)session.getPeriod().start.orNull(), true, rb.getLocale(), cf), false, font);
        ReportR210C.addTextCell(details, rb.getString(decode(24716, -13968)) + decode(24754, 24774), false, font);
        ReportR210C.addTextCell(details, EKPDate.showDate((Date)session.getPeriod().end.orNull(), true, rb.getLocale(), cf), false, font);
        ReportR210C.addTextCell(details, rb.getString(decode(24763, -20729)) + decode(24754, 24774), false, font);
        ReportR210C.addTextCell(details, Labels.displayName(contextManager, rb, item.getLanguage()), false, font);
        ReportR210C.addTextCell(details, rb.getString(decode(24758, -15124)) + decode(24754, 24774), false, font);
        // Keeps only the instructors that the permission pool allows, keyed by the entry key, and
        // collects them into a map. Collectors.toMap throws IllegalStateException on a repeated
        // key. The resulting map makes no ordering promise, so the order of instructors on the
        // page is not tied to the session's order.
        Map<String, PersonName> localizedAgents = permittedObjectPool.filterPermitted(session.getInstructors().entrySet(), entry -> ReportR210C.toKeyString((Map.Entry)entry), ObjectType.VISIBLE_NO_LOGICAL_DELETED_USER, new ArrayList()).stream().collect(Collectors.toMap(ReportR210C::toKey, ReportR210C::toName));
        int max = localizedAgents.keySet().size();
        // The instructor label cell is already in place, so with no instructors one empty value
        // cell completes the row.
        if (max == 0) {
            ReportR210C.addTextCell(details, "", false, font);
        }
        // Each name fills the value column, and between names an empty cell goes into the label
        // column so the next name lands under the previous one. With three instructors, the cells
        // are name1, blank, name2, blank, name3, giving the rows label|name1, blank|name2,
        // blank|name3. The last name needs no blank because the next label follows it.
        for (PersonName firstInitialAndSurnameWithPid : localizedAgents.values()) {
            ReportR210C.addTextCell(details, firstInitialAndSurnameWithPid.format(true, false), false, font);
            if (--max != 0) {
                ReportR210C.addTextCell(details, "", false, font);
            }
            if (flags != null) break;
        }
        ReportR210C.addTextCell(details, rb.getString(decode(24715, 30685)) + decode(24754, 24774), false, font);
        ReportR210C.addTextCell(details, session.describe(rb, labels), false, font);
        return details;
    }

    /**
     * Runs the status-filtered query for the session and appends one eight-cell bordered row per
     * printed result, then five numbered blank rows, and returns the same table. Row numbers start
     * at 1 and continue through the blank rows, so with three printed results the blank rows are
     * numbered 4 to 8.
     */
    public static final PdfPTable addStudentRows(Connection connection, PdfPTable main, CatalogListener session, Font font, Set<String> statuses, AccessEvaluator aclName, boolean domainRestricted, NameFormat nameFormat, PermittedObjectPool permittedObjectPool) throws SQLException {
        int[] flags = ReportParameters.controlFlags();
        // Default filter: every course status except NOT_STARTED and IN_PROCESS, joined as codes.
        // A non-empty statuses set replaces it and is joined by name instead.
        String states = CourseStatus.joinCodes(CourseStatus.exclude(CourseStatus.allStatuses(), new CourseStatus[]{CourseStatus.NOT_STARTED, CourseStatus.IN_PROCESS}));
        if (statuses != null && statuses.size() != 0) {
            states = CourseStatus.joinNames(statuses);
        }
        StringBuilder querySb = new StringBuilder();
        // The SQL is assembled from decoded fragments with the status list inserted into the text,
        // then the permission filter appended by Utility, then a closing fragment. Its only bind
        // parameter is the session id set below.
        querySb.append(decode(24737, -13734)).append(decode(24744, 2895)).append(decode(24747, -23916)).append(decode(24760, 8340)).append(decode(24767, 5570)).append(states);
        Utility.appendPermissionFilter(querySb, decode(24756, -31672), permittedObjectPool);
        querySb.append(decode(24761, 22094));
        PreparedStatement stmt = connection.prepareStatement(querySb.toString());
        try {
            // Parameter 1 is the session id from getId, so the assembled query must contain
            // exactly one placeholder.
            stmt.setString(1, session.getId());
            ResultSet rs = stmt.executeQuery();
            int rownum = 1;
            try {
                while (rs.next()) {
                    // Result columns 1 to 8 are read by position, so the select list in the
                    // decoded fragments must keep this order.
                    String classNumber = rs.getString(1);
                    String lastName = rs.getString(2);
                    String middleName = rs.getString(3);
                    String pid = rs.getString(4);
                    String emailAddress = rs.getString(5);
                    String completedTimeStr = rs.getString(6);
                    String aeName = rs.getString(7);
                    String firstName = rs.getString(8);
                    // Rows whose access-evaluator name is not allowed are skipped before a row
                    // number is used, so the numbering stays consecutive.
                    if (!aclName.allows(aeName, domainRestricted) && flags == null) continue;
                    // Two attribute lookups run for each printed row, one keyed by pid and one by
                    // email address. A null result prints as an empty cell.
                    String personAttr6 = AttributeHelper.getAttributeValue(connection, 1, pid);
                    String personAttr7 = AttributeHelper.getAttributeValue(connection, 2, emailAddress);
                    // The name cell is built from the first, middle and last names only, passed to
                    // the transaction's name format.
                    String name = nameFormat.formatNameAndPid(new PersonName(firstName, middleName, lastName));
                    ReportR210C.addTextCell(main, String.valueOf(rownum++), true, font);
                    ReportR210C.addTextCell(main, name, true, font);
                    ReportR210C.addTextCell(main, classNumber, true, font);
                    ReportR210C.addTextCell(main, personAttr6 == null ? "" : personAttr6, true, font);
                    ReportR210C.addTextCell(main, personAttr7 == null ? "" : personAttr7, true, font);
                    ReportR210C.addTextCell(main, completedTimeStr, true, font);
                    ReportR210C.addTextCell(main, "", true, font);
                    ReportR210C.addTextCell(main, "", true, font);
                    if (flags != null) break;
                }
                // five blank rows of eight cells, each starting with a row number
                int i = 0;
                // For i = 0, 8, 16, 24 and 32, a number cell starts a new row; the other 35 values
                // add empty cells. The number text ends in a newline, which gives the blank rows
                // extra height.
                while (i < 40) {
                    if (i % 8 == 0) {
                        ReportR210C.addTextCell(main, String.valueOf(rownum++) + "\n", true, font);
                    }
                    if (i % 8 != 0 || flags != null) {
                        ReportR210C.addTextCell(main, "", true, font);
                    }
                    ++i;
                    if (flags != null) break;
                }
            }
            finally {
                // The result set and the statement are each closed in their own finally block,
                // result set first, so both are released even when adding cells throws.
                rs.close();
            }
        }
        finally {
            stmt.close();
        }
        return main;
    }

    /**
     * Places a whole table as one borderless cell of parent.
     */
    private static final PdfPTable addNestedTable(PdfPTable parent, PdfPTable child) {
        return ReportR210C.addCell(parent, new PdfPCell(child), false);
    }

    /**
     * Null values become empty strings before the Phrase is built, so each cell gets non-null
     * text.
     */
    private static final PdfPTable addTextCell(PdfPTable parent, String value, boolean withBorders, Font font) {
        value = value == null ? "" : value;
        return ReportR210C.addCell(parent, new PdfPCell(new Phrase(value, font)), withBorders);
    }

    /**
     * Border 0 removes all borders; bordered cells keep PdfPCell's default border. Returns the
     * table so the call can be used as an expression, as addNestedTable and addTextCell do.
     */
    private static final PdfPTable addCell(PdfPTable table, PdfPCell cell, boolean withBorders) {
        if (!withBorders) {
            cell.setBorder(0);
        }
        table.addCell(cell);
        return table;
    }

    /**
     * Key extractor used by the permission filter. The key is cast to String, so a non-String key
     * raises ClassCastException.
     */
    private static String toKeyString(Map.Entry entry) {
        return (String)entry.getKey();
    }

    /**
     * Key mapper for the collected instructor map, with the same String cast as toKeyString.
     */
    private static String toKey(Map.Entry entry) {
        return (String)entry.getKey();
    }

    /**
     * Value mapper that casts each instructor entry's value to PersonName.
     */
    private static PersonName toName(Map.Entry entry) {
        return (PersonName)entry.getValue();
    }

    /**
     * Name of the request flag that makes execute build a single-course report and redirect to its
     * download. It is set from the literal table in the static initializer.
     */
    private static final String PARAM_REDIRECT;
    /**
     * Name of the request parameter holding the course id used on the redirect path.
     */
    private static final String PARAM_COURSE_ID;

    // Unpacks the encoded literal table: two blocks of length-prefixed chunks, each block with its own seed.
    static {
        // Unpacked literals go into 37 slots, the same count as DECODED_CACHE and the slot range
        // that decode computes.
        String[] encoded = new String[37];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 23;
        int offset = -1;
        int seed = 51;
        boolean lastBlock = false;
        // Each pass reads one chunk starting just after the character at offset. It XORs every
        // character with seed XOR a mask that cycles through seven values by position, and stores
        // the interned result in the next slot.
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 1;
                        break;
                    case 1:
                        mask = 79;
                        break;
                    case 2:
                        mask = 9;
                        break;
                    case 3:
                        mask = 206;
                        break;
                    case 4:
                        mask = 48;
                        break;
                    case 5:
                        mask = 140;
                        break;
                    default:
                        mask = 139;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ mask));
                index++;
            } while (index < chars.length);
            encoded[count++] = new String(chars).intern();
            // offset now points at the character just after the chunk. If that lies inside the
            // data, its value becomes the next chunk's length, and the next pass starts one
            // character past it.
            offset += chunkLength;
            if (offset < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            // When the first block is used up, the second block starts once with its own data,
            // first chunk length and seed. When that block is used up, the loop ends.
            if (lastBlock) {
                break;
            }
            lastBlock = true;
            data = "";
            dataLength = data.length();
            chunkLength = 10;
            offset = -1;
            seed = 22;
        }
        // These two assignments must come before the decode calls below, because decode reads both
        // arrays. Java allows assigning these static finals here even though they are declared
        // later in the class.
        stringArray = encoded;
        DECODED_CACHE = new String[37];
        PARAM_REDIRECT = ReportR210C.decode(24713, -14258);
        PARAM_COURSE_ID = ReportR210C.decode(24743, -10034);
    }

    /**
     * Packed literals after the first unpacking stage, indexed 0 to 36.
     */
    private static final String[] stringArray;
    /**
     * Per-slot cache of fully decoded literals, filled lazily by decode; a null slot means that
     * literal has not been decoded yet.
     */
    private static final String[] DECODED_CACHE;

    // Decodes the literal selected by id with the given key and caches the result.
    private static String decode(int id, int key) {
        // The id is XORed with 0x60a8 to give the slot. For example, 24762 is 0x60ba, and 0x60ba ^
        // 0x60a8 = 0x12, which is slot 18. Ids that map outside the 37 slots throw
        // ArrayIndexOutOfBoundsException.
        int index = (id ^ 0x60a8) & 0xffff;
        if (DECODED_CACHE[index] == null) {
            char[] chars = stringArray[index].toCharArray();
            int base;
            // The low byte of the packed first character selects a base from this 256-entry table,
            // with the default covering the last value. That base is subtracted from each key byte
            // below.
            switch (chars[0] & 0xff) {
                case 0: base = 206; break;
                case 1: base = 185; break;
                case 2: base = 195; break;
                case 3: base = 56; break;
                case 4: base = 209; break;
                case 5: base = 179; break;
                case 6: base = 64; break;
                case 7: base = 121; break;
                case 8: base = 183; break;
                case 9: base = 135; break;
                case 10: base = 160; break;
                case 11: base = 60; break;
                case 12: base = 3; break;
                case 13: base = 89; break;
                case 14: base = 23; break;
                case 15: base = 84; break;
                case 16: base = 11; break;
                case 17: base = 167; break;
                case 18: base = 248; break;
                case 19: base = 34; break;
                case 20: base = 226; break;
                case 21: base = 75; break;
                case 22: base = 194; break;
                case 23: base = 50; break;
                case 24: base = 55; break;
                case 25: base = 146; break;
                case 26: base = 92; break;
                case 27: base = 159; break;
                case 28: base = 46; break;
                case 29: base = 17; break;
                case 30: base = 125; break;
                case 31: base = 116; break;
                case 32: base = 35; break;
                case 33: base = 78; break;
                case 34: base = 238; break;
                case 35: base = 30; break;
                case 36: base = 199; break;
                case 37: base = 252; break;
                case 38: base = 122; break;
                case 39: base = 168; break;
                case 40: base = 4; break;
                case 41: base = 29; break;
                case 42: base = 233; break;
                case 43: base = 225; break;
                case 44: base = 106; break;
                case 45: base = 86; break;
                case 46: base = 240; break;
                case 47: base = 91; break;
                case 48: base = 153; break;
                case 49: base = 41; break;
                case 50: base = 110; break;
                case 51: base = 73; break;
                case 52: base = 214; break;
                case 53: base = 128; break;
                case 54: base = 255; break;
                case 55: base = 178; break;
                case 56: base = 173; break;
                case 57: base = 66; break;
                case 58: base = 190; break;
                case 59: base = 82; break;
                case 60: base = 124; break;
                case 61: base = 9; break;
                case 62: base = 83; break;
                case 63: base = 130; break;
                case 64: base = 25; break;
                case 65: base = 143; break;
                case 66: base = 93; break;
                case 67: base = 211; break;
                case 68: base = 70; break;
                case 69: base = 71; break;
                case 70: base = 220; break;
                case 71: base = 2; break;
                case 72: base = 85; break;
                case 73: base = 37; break;
                case 74: base = 54; break;
                case 75: base = 224; break;
                case 76: base = 205; break;
                case 77: base = 13; break;
                case 78: base = 196; break;
                case 79: base = 67; break;
                case 80: base = 204; break;
                case 81: base = 253; break;
                case 82: base = 98; break;
                case 83: base = 47; break;
                case 84: base = 210; break;
                case 85: base = 115; break;
                case 86: base = 31; break;
                case 87: base = 132; break;
                case 88: base = 42; break;
                case 89: base = 138; break;
                case 90: base = 49; break;
                case 91: base = 102; break;
                case 92: base = 203; break;
                case 93: base = 216; break;
                case 94: base = 212; break;
                case 95: base = 207; break;
                case 96: base = 52; break;
                case 97: base = 155; break;
                case 98: base = 166; break;
                case 99: base = 144; break;
                case 100: base = 5; break;
                case 101: base = 180; break;
                case 102: base = 232; break;
                case 103: base = 137; break;
                case 104: base = 176; break;
                case 105: base = 8; break;
                case 106: base = 27; break;
                case 107: base = 145; break;
                case 108: base = 14; break;
                case 109: base = 74; break;
                case 110: base = 0; break;
                case 111: base = 111; break;
                case 112: base = 104; break;
                case 113: base = 21; break;
                case 114: base = 198; break;
                case 115: base = 10; break;
                case 116: base = 33; break;
                case 117: base = 6; break;
                case 118: base = 117; break;
                case 119: base = 44; break;
                case 120: base = 127; break;
                case 121: base = 181; break;
                case 122: base = 1; break;
                case 123: base = 193; break;
                case 124: base = 170; break;
                case 125: base = 96; break;
                case 126: base = 43; break;
                case 127: base = 45; break;
                case 128: base = 18; break;
                case 129: base = 101; break;
                case 130: base = 192; break;
                case 131: base = 26; break;
                case 132: base = 177; break;
                case 133: base = 109; break;
                case 134: base = 244; break;
                case 135: base = 197; break;
                case 136: base = 140; break;
                case 137: base = 76; break;
                case 138: base = 87; break;
                case 139: base = 201; break;
                case 140: base = 163; break;
                case 141: base = 172; break;
                case 142: base = 150; break;
                case 143: base = 53; break;
                case 144: base = 174; break;
                case 145: base = 228; break;
                case 146: base = 32; break;
                case 147: base = 230; break;
                case 148: base = 165; break;
                case 149: base = 200; break;
                case 150: base = 72; break;
                case 151: base = 245; break;
                case 152: base = 142; break;
                case 153: base = 131; break;
                case 154: base = 38; break;
                case 155: base = 69; break;
                case 156: base = 7; break;
                case 157: base = 169; break;
                case 158: base = 107; break;
                case 159: base = 157; break;
                case 160: base = 95; break;
                case 161: base = 15; break;
                case 162: base = 247; break;
                case 163: base = 68; break;
                case 164: base = 149; break;
                case 165: base = 182; break;
                case 166: base = 219; break;
                case 167: base = 202; break;
                case 168: base = 136; break;
                case 169: base = 103; break;
                case 170: base = 63; break;
                case 171: base = 28; break;
                case 172: base = 171; break;
                case 173: base = 39; break;
                case 174: base = 154; break;
                case 175: base = 239; break;
                case 176: base = 100; break;
                case 177: base = 164; break;
                case 178: base = 251; break;
                case 179: base = 221; break;
                case 180: base = 235; break;
                case 181: base = 187; break;
                case 182: base = 237; break;
                case 183: base = 250; break;
                case 184: base = 229; break;
                case 185: base = 241; break;
                case 186: base = 113; break;
                case 187: base = 217; break;
                case 188: base = 236; break;
                case 189: base = 114; break;
                case 190: base = 48; break;
                case 191: base = 134; break;
                case 192: base = 243; break;
                case 193: base = 51; break;
                case 194: base = 108; break;
                case 195: base = 24; break;
                case 196: base = 119; break;
                case 197: base = 191; break;
                case 198: base = 189; break;
                case 199: base = 58; break;
                case 200: base = 105; break;
                case 201: base = 90; break;
                case 202: base = 231; break;
                case 203: base = 139; break;
                case 204: base = 129; break;
                case 205: base = 213; break;
                case 206: base = 175; break;
                case 207: base = 20; break;
                case 208: base = 88; break;
                case 209: base = 208; break;
                case 210: base = 126; break;
                case 211: base = 61; break;
                case 212: base = 79; break;
                case 213: base = 40; break;
                case 214: base = 234; break;
                case 215: base = 141; break;
                case 216: base = 80; break;
                case 217: base = 97; break;
                case 218: base = 188; break;
                case 219: base = 62; break;
                case 220: base = 148; break;
                case 221: base = 81; break;
                case 222: base = 223; break;
                case 223: base = 57; break;
                case 224: base = 152; break;
                case 225: base = 59; break;
                case 226: base = 147; break;
                case 227: base = 19; break;
                case 228: base = 133; break;
                case 229: base = 120; break;
                case 230: base = 94; break;
                case 231: base = 156; break;
                case 232: base = 22; break;
                case 233: base = 118; break;
                case 234: base = 16; break;
                case 235: base = 215; break;
                case 236: base = 222; break;
                case 237: base = 36; break;
                case 238: base = 161; break;
                case 239: base = 99; break;
                case 240: base = 77; break;
                case 241: base = 112; break;
                case 242: base = 65; break;
                case 243: base = 158; break;
                case 244: base = 162; break;
                case 245: base = 151; break;
                case 246: base = 227; break;
                case 247: base = 218; break;
                case 248: base = 246; break;
                case 249: base = 242; break;
                case 250: base = 123; break;
                case 251: base = 249; break;
                case 252: base = 254; break;
                case 253: base = 12; break;
                case 254: base = 184; break;
                default: base = 186; break;
            }
            // The low byte of key seeds the even positions and the next byte seeds the odd
            // positions, each minus base and wrapped into 0 to 255. For key -2842, key & 0xffff is
            // 0xf4e6, so the even seed starts from 0xe6 (230) and the odd seed from 0xf4 (244)
            // before base is subtracted.
            int evenKey = (key & 0xff) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((key & 0xffff) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Decoding runs left to right with two separate running keys, one per parity. After
            // each character is XORed, its key is rotated right by three bits within a byte and
            // XORed with the decoded character. Each output character therefore depends on all
            // earlier characters of the same parity.
            for (int pos = 0; pos < chars.length; pos++) {
                if (pos % 2 == 0) {
                    chars[pos] = (char) (chars[pos] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos] = (char) (chars[pos] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
                }
            }
            // The interned result is cached per slot, so later calls with the same id return it
            // without recomputing, and their key argument is then ignored.
            DECODED_CACHE[index] = new String(chars).intern();
        }
        return DECODED_CACHE[index];
    }
}
