/*
 * Builds a PDF batch report with one page per user row returned by an organization-scoped query.
 * The rows are kept only when their user id is in the set the source course section gives for the
 * date range, or when that set is empty. generate opens a BatchReportGenerator and hands its
 * stream to writeReport. writeReport loads the certifications and related course sections once,
 * then for each kept row calls writePage and then the caller's RowHandler. writePage draws a
 * heading, a two-column grid built by addCourseSectionRows and addParticipantRows, and two
 * signature lines. SQL text, column names and resource keys come from a packed string table that
 * decryptString decodes lazily and caches.
 */
package com.lorlator.tx.report.helper;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lorlator.appl.transcriptdelivery.Certification;
import com.lorlator.appl.transcriptdelivery.CourseSection;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.ReportSession;
import com.lorlator.custom.pdf.layout.PdfCellFactory;
import com.lorlator.dao.appl.certification.CertificationDao;
import com.lorlator.document.DocumentFooterWriter;
import com.lorlator.newreports.BatchReportGenerator;
import com.lorlator.newreports.Utility;
import com.lorlator.util.EKPDate;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Holds the inputs of one report: the course section whose users and related data fill the pages,
 * the organization that scopes the query, the document title and the reporting period.
 */
public final class ReportHelper {
    /**
     * Supplies the allowed user-id set, the heading on every page and the id used to load the
     * related course sections and certifications.
     */
    private final CourseSection source;
    /**
     * Its id is bound as the only query parameter in writeReport.
     */
    private final Organization2 organization;
    private final String title;

    /**
     * writePage gets its document and content byte from getDocument and getContentByte on this
     * same factory, which writeReport has already used to create the document, so writePage only
     * works inside writeReport's loop.
     */
    private final PdfCellFactory pdfWriter;
    /**
     * The start and end of the period are passed only to getUserIds and are not used when the
     * dates on a page are formatted.
     */
    private final Timestamp startDate;
    private final Timestamp endDate;

    /**
     * Only the PDF settings are taken from ctx, and the context itself is not kept, so each later
     * call must be given a ContextManager again.
     */
    public ReportHelper(CourseSection src, Organization2 org, String titleText, Timestamp start, Timestamp end, ContextManager ctx) throws IOException, DocumentException {
        this.source = src;
        this.organization = org;
        this.title = titleText;
        this.startDate = start;
        this.endDate = end;
        this.pdfWriter = new PdfCellFactory(ctx.getPdfSettings());
    }

    /**
     * Generator setup, report writing and finishing happen in this fixed order, and finish sits in
     * a finally block so it runs even when writeReport throws. The generator is returned after
     * finishing so the caller can read its results.
     */
    public BatchReportGenerator generate(ResourceBundle bundle, ContextManager context, ReportSession session, String name,
                                         RowHandler handler) throws IOException, SQLException, DocumentException {
        // The report's second argument is a decoded constant, and its label is looked up in the
        // caller's bundle. The session user's preferred language and the session connection are
        // passed along as well.
        BatchReportGenerator generator = new BatchReportGenerator(context, name, decryptString(-4980, -30127), bundle.getString(decryptString(-4989, -14960)),
                                                                  session.user.getPreferences().getLanguage(), session.connection);
        try {
            writeReport(session.connection, generator.outputStream, bundle, handler, context);
        } finally {
            generator.finish(session.connection);
        }
        return generator;
    }

    /**
     * Runs one query for the organization's user rows and writes a page for each row that passes
     * the allowed-set filter. After the last row it writes the footer. The statement, result set
     * and document are closed in reverse order of opening, as try-with-resources would do.
     */
    private void writeReport(Connection connection, OutputStream stream, ResourceBundle bundle, RowHandler handler, ContextManager context) throws DocumentException, SQLException {
        StringBuilder builder = new StringBuilder();
        // The set is computed once before the query. Membership is tested against the string in
        // result column 3 of each row.
        Set allowed = source.getUserIds(connection, this.startDate, this.endDate);
        builder.append(decryptString(-4978, 2410));
        // Conditions from the context are appended to the decoded base SQL with an empty prefix.
        // Only parameter 1 is bound below, so the finished text must contain exactly one
        // placeholder.
        Utility.appendConditions("", builder, context);
        PreparedStatement statement = connection.prepareStatement(builder.toString());
        // Records the exception thrown in the body so that a failure while closing the statement
        // is attached to it as suppressed instead of replacing it.
        Throwable primary = null;

        try {
            statement.setString(1, this.organization.getId());
            ResultSet reader = statement.executeQuery();
            try {
                // The document is created on the shared factory with the report title and a label
                // from the bundle. writePage and the footer writer then add content to it.
                Document document = this.pdfWriter.createDocument(stream, this.title, bundle.getString(decryptString(-4988, 29255)));
                Throwable docFailure = null;
                try {
                    document.open();
                    // Both lists depend only on the source id, so they are loaded once here and
                    // reused for every user's page instead of being queried per row.
                    List certifications = CertificationDao.list(connection, this.source.getId());
                    List courseSections = CourseSection.listRelated(connection, this.source.getId());
                    // Counts only the rows that pass the filter, so a skipped row never leads to
                    // an empty page.
                    int index = 0;

                    while(reader.next()) {
                        // Column 3 is read by position. The other columns writePage uses are read
                        // by name.
                        String value = reader.getString(3);
                        // An empty set means no filtering by the reporting period
                        if (allowed.isEmpty() || allowed.contains(value)) {
                            ++index;
                            // The first kept row gives index 1 and writes onto the page the
                            // document opened with. Each later row, index 2 and up, starts a new
                            // page first, so no blank page leads or trails the report.
                            if (index > 1) {
                                document.newPage();
                            }

                            this.writePage(connection, reader, certifications, courseSections, context, bundle);
                            // The handler gets the live result set on the current row. Advancing
                            // it there would change which row the loop's next call lands on.
                            handler.handleRow(reader, this.source);
                        }
                    }

                    // The footer is written only after all pages, and only when the loop finished
                    // without throwing.
                    DocumentFooterWriter.write(document, context.getFooter());
                } catch (Throwable ex) {
                    // Rethrowing the caught Throwable lets Java's precise rethrow keep the
                    // method's declared checked exceptions. The variable tells the finally block
                    // whether to suppress a close failure.
                    docFailure = ex;
                    throw ex;
                } finally {
                    if (document != null) {
                        // When the body failed, an exception from close is added to the original
                        // as suppressed. Otherwise close may throw on its own.
                        if (docFailure != null) {
                            try {
                                document.close();
                            } catch (Throwable ex) {
                                docFailure.addSuppressed(ex);
                            }
                        } else {
                            document.close();
                        }
                    }
                }
            } finally {
                // The result set is closed after the document, so writing the footer and closing
                // the document happen while the rows are still open.
                reader.close();
            }
        } catch (Throwable ex) {
            primary = ex;
            throw ex;
        } finally {
            if (statement != null) {
                // Same suppression rule as for the document: a close failure only surfaces on its
                // own when nothing else was thrown.
                if (primary != null) {
                    try {
                        statement.close();
                    } catch (Throwable ex) {
                        primary.addSuppressed(ex);
                    }
                } else {
                    statement.close();
                }
            }
        }
    }

    /**
     * Writes one user's page in three parts: a centred single-column header, a 14-column grid of
     * course sections and certifications, and two signature texts drawn at fixed positions on the
     * page.
     */
    private void writePage(Connection connection, ResultSet row, List<Certification> certifications, List<CourseSection> courseSections, ContextManager context,
                           ResourceBundle bundle) throws DocumentException, SQLException {
        Document document = this.pdfWriter.getDocument();
        // A full-width header whose default cells are centred (alignment 1) with no border and
        // 5-point padding. Cells added as plain strings inherit these settings.
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(100.0F);
        table.getDefaultCell().setPadding(5.0F);
        table.getDefaultCell().setHorizontalAlignment(1);
        table.getDefaultCell().setBorderWidth(0.0F);
        table.getDefaultCell().setBorder(0);
        // Blank fixed-height cells set the vertical spacing: 25 points above the course title and
        // 37 points between it and the user's name.
        PdfPCell cellBlank = this.pdfWriter.createCell(this.pdfWriter.plainText(" "));
        cellBlank.setFixedHeight(25.0F);
        table.addCell(cellBlank);
        table.addCell(this.pdfWriter.heading(this.source.getTitle()));
        cellBlank = this.pdfWriter.createCell(this.pdfWriter.plainText(" "));
        cellBlank.setFixedHeight(37.0F);
        table.addCell(cellBlank);
        // The user's display name is two result columns joined by a single space, both read by
        // decoded column names.
        String name = row.getString(decryptString(-4981, 21776)) + " " + row.getString(decryptString(-4984, 15025));
        table.addCell(this.pdfWriter.subheading(name));
        // A decoded constant added as a plain string, so it uses the header's default centred,
        // borderless cell.
        table.addCell(decryptString(-4987, -5496));
        document.add(table);
        // Two mirrored halves of seven relative widths each: spacer, label 22, gap 2, date 10, gap
        // 1, date 10, gap. The outer spacers are 0 and 2 and the inner ones 4 and 4, and the
        // widths add up to 100, so each value reads as a percentage of the page width.
        float[] widths = new float[]{0.0F, 22.0F, 2.0F, 10.0F, 1.0F, 10.0F, 4.0F, 4.0F, 22.0F, 2.0F, 10.0F, 1.0F, 10.0F, 2.0F};
        table = new PdfPTable(widths.length);
        table.setWidthPercentage(100.0F);
        table.getDefaultCell().setBorderWidth(0.0F);
        table.getDefaultCell().setPadding(2.0F);
        table.getDefaultCell().setBorder(0);
        table.setWidths(widths);

        // Fills one full row of 14 empty cells as a spacer above the entries, keeping the cell
        // count a multiple of 14 before the entries start.
        for(int i = 0; i < widths.length; ++i) {
            table.addCell(this.pdfWriter.createCell(this.pdfWriter.plainText("")));
        }

        // The user id from this row selects the user whose dates are shown and whose date format
        // and time zone are applied.
        String iD = row.getString(decryptString(-4985, 3166));
        // Course sections are added before certifications. Cells fill left to right, so entries
        // alternate between the left and right halves of each grid row across both lists.
        this.addCourseSectionRows(connection, courseSections, iD, table, context);
        this.addParticipantRows(connection, certifications, iD, table, context);
        // Each entry fills half a row (7 cells); pad an odd count to complete the row
        if ((certifications.size() + courseSections.size()) % 2 == 1) {
            // For example, 3 course sections plus 2 certifications give 5 entries, which is 35
            // cells. Seven more make 42, or three complete rows, since PdfPTable leaves out an
            // incomplete final row.
            for(int i = 0; i < 7; ++i) {
                table.addCell(this.pdfWriter.createCell(this.pdfWriter.plainText("")));
            }
        }

        document.add(table);
        // The signature lines are drawn straight onto the page content, outside the table flow.
        // They sit 50 points above the page's bottom edge, centred (alignment 1) on x = 175 and x
        // = 600, wherever the grid happens to end.
        PdfContentByte signatures = this.pdfWriter.getContentByte();
        float height = 50.0F;
        float x1 = 175.0F;
        float x2 = 600.0F;
        // Both resource keys share a decoded prefix and a value from this row's column, and differ
        // only in the decoded suffix. When the bundle gives back the key itself, the line is drawn
        // as empty text.
        String line1 = getStringOrDefault(bundle, decryptString(-4992, 11962) + row.getString(decryptString(-4982,
                                                                                                        10016)) + decryptString(
                -4983, -19388), "");
        String line2 = getStringOrDefault(bundle, decryptString(-4992, 11962) + row.getString(decryptString(
                -4982, 10016)) + decryptString(-4986, 28134), "");
        // Each text line has its own begin/end text block, with the base font at 10 points set
        // inside it.
        signatures.beginText();
        signatures.setFontAndSize(this.pdfWriter.getBaseFont(), 10.0F);
        signatures.showTextAligned(1, line1, x1, height, 0.0F);
        signatures.endText();
        signatures.beginText();
        signatures.setFontAndSize(this.pdfWriter.getBaseFont(), 10.0F);
        signatures.showTextAligned(1, line2, x2, height, 0.0F);
        signatures.endText();
    }

    /**
     * Adds seven cells for each related course section: spacer, title, spacer, the user's
     * completion date, spacer, the date three years later, spacer. The user is loaded once so
     * every date uses that user's date format and time zone.
     */
    private void addCourseSectionRows(Connection connection, List<CourseSection> courseSections, String string, PdfPTable table, ContextManager context) throws SQLException {
        User owner = User.load(context, connection, string);

        for(int i = 0; i < courseSections.size(); ++i) {
            CourseSection section = courseSections.get(i);
            table.addCell(this.pdfWriter.createCell(this.pdfWriter.plainText("")));
            table.addCell(this.pdfWriter.createCell(this.pdfWriter.labelText(section.getTitle())));
            table.addCell(this.pdfWriter.createCell(this.pdfWriter.plainText("")));
            String dateOffered = "";
            // The completion date is looked up per user, identified by the id passed in as string.
            Timestamp date = section.getCompletionDate(connection, string);
            // Without a completion date the cell stays empty but is still added, so the seven-cell
            // count per entry holds.
            if (hasDate(date)) {
                dateOffered = EKPDate.showDate(date, owner.getDateFormat(), owner.getTimeZone());
            }

            // Date cells are centred, and border value 2 (the bottom edge) draws a line under the
            // date like a form field.
            PdfPCell cell = this.pdfWriter.createCell(this.pdfWriter.dateText(dateOffered));
            cell.setHorizontalAlignment(1);
            cell.setBorder(2);
            table.addCell(cell);
            table.addCell(this.pdfWriter.createCell(this.pdfWriter.plainText("")));
            dateOffered = "";
            // Second date is three years after the first
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Field 1 is Calendar.YEAR, so three calendar years are added while month and day are
            // kept. A 29 February start becomes 28 February, and the Calendar uses the JVM's
            // default time zone.
            calendar.add(1, 3);
            // Checked again so that the second cell is also left empty when the user has no
            // completion date.
            if (hasDate(date)) {
                dateOffered = EKPDate.showDate(calendar.getTime(), owner.getDateFormat(), owner.getTimeZone());
            }

            cell = this.pdfWriter.createCell(this.pdfWriter.dateText(dateOffered));
            cell.setHorizontalAlignment(1);
            cell.setBorder(2);
            table.addCell(cell);
            table.addCell(this.pdfWriter.createCell(this.pdfWriter.plainText("")));
        }

    }

    /**
     * Treats as missing whatever EKPDate.isNull reports as null, so callers do not format an
     * absent date.
     */
    private static boolean hasDate(Timestamp timestamp) {
        return !EKPDate.isNull(timestamp);
    }

    /**
     * Prepares one decoded query and reuses it for every certification, binding the certification
     * id and the user id each time. Each certification adds seven cells in the same layout as a
     * course section entry, whether or not the query finds a row.
     */
    private void addParticipantRows(Connection connection, List<Certification> certifications, String string,
                                    PdfPTable table, ContextManager context) throws SQLException {
        String query = decryptString(-4991, -26533);
        User owner = User.load(context, connection, string);
        PreparedStatement statement = connection.prepareStatement(query);
        Throwable primary = null;

        try {
            Iterator iterator = certifications.iterator();
            while (iterator.hasNext()) {
                Certification certification = (Certification)iterator.next();
                // Clears the previous certification's bindings so no value carries over into the
                // next run.
                statement.clearParameters();
                if (certification.getId() == null) {
                    // A certification without an id is bound as SQL NULL with type 2,
                    // java.sql.Types.NUMERIC, instead of being unboxed.
                    statement.setNull(1, 2);
                } else {
                    statement.setInt(1, certification.getId());
                }

                // Parameter 2 is the same user id for every certification in the loop.
                statement.setString(2, string);
                ResultSet reader = statement.executeQuery();
                Throwable rowFailure = null;

                try {
                    // Only the first result row is read. If there is none, both date cells are
                    // left empty, but the entry is still written so the grid stays aligned.
                    boolean firstDate = reader.next();
                    table.addCell(this.pdfWriter.createCell(this.pdfWriter.plainText("")));
                    table.addCell(this.pdfWriter.createCell(this.pdfWriter.labelText(certification.getName())));
                    table.addCell(this.pdfWriter.createCell(this.pdfWriter.plainText("")));
                    String dateText = "";
                    // The column is read as a timestamp for the null check and then as a
                    // java.sql.Date for display, so any time-of-day part is dropped from what is
                    // shown.
                    if (firstDate && hasDate(reader.getTimestamp(decryptString(-4990, -1626)))) {
                        dateText = EKPDate.showDate(reader.getDate(decryptString(-4990, -1626)), owner.getDateFormat(), owner.getTimeZone());
                    }

                    PdfPCell cell = this.pdfWriter.createCell(this.pdfWriter.dateText(dateText));
                    cell.setHorizontalAlignment(1);
                    cell.setBorder(2);
                    table.addCell(cell);
                    table.addCell(this.pdfWriter.createCell(this.pdfWriter.plainText("")));
                    dateText = "";
                    // The second date column follows the same rule: shown only when a first row
                    // exists and the value is present.
                    if (firstDate && hasDate(reader.getTimestamp(decryptString(-4977, -29995)))) {
                        dateText = EKPDate.showDate(reader.getDate(decryptString(-4977, -29995)), owner.getDateFormat(), owner.getTimeZone());
                    }

                    cell = this.pdfWriter.createCell(this.pdfWriter.dateText(dateText));
                    cell.setHorizontalAlignment(1);
                    cell.setBorder(2);
                    table.addCell(cell);
                    table.addCell(this.pdfWriter.createCell(this.pdfWriter.plainText("")));
                } catch (Throwable ex) {
                    rowFailure = ex;
                    throw ex;
                } finally {
                    // The reader is closed once per certification, inside the loop, so only one
                    // result set is open at a time on the shared statement.
                    if (reader != null) {
                        if (rowFailure != null) {
                            try {
                                reader.close();
                            } catch (Throwable ex) {
                                rowFailure.addSuppressed(ex);
                            }
                        } else {
                            reader.close();
                        }
                    }

                }
            }
        } catch (Throwable ex) {
            primary = ex;
            throw ex;
        } finally {
            if (statement != null) {
                if (primary != null) {
                    try {
                        statement.close();
                    } catch (Throwable ex) {
                        primary.addSuppressed(ex);
                    }
                } else {
                    statement.close();
                }
            }

        }
    }

    /**
     * Returns the bundle's value for key, or defaultValue when that value equals the key itself. A
     * key whose real translation equals the key also falls back to the default.
     */
    public static final String getStringOrDefault(ResourceBundle bundle, String key, String defaultValue) {
        String result = bundle.getString(key);
        if (result.equals(key)) {
            result = defaultValue;
        }

        return result;
    }

    /**
     * Unmasked but still encoded table entries, filled once in the static initializer and indexed
     * by slot.
     */
    private static final String[] encryptedStrings;
    /**
     * Cache of decoded strings with the same 15 slots. A slot stays null until decryptString first
     * decodes it.
     */
    private static final String[] decryptedStrings;

    // Unpacks the masked string table: two packed blobs, each a sequence of length-prefixed chunks
    static {
        // The array has 15 slots and must hold every chunk from both blobs, or the store in the
        // loop goes past its end.
        String[] unpacked = new String[15];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Only the first chunk's length is given here. Each later length is the single character
        // right after the previous chunk.
        int chunkLength = 12;
        // Starts at -1 because the loop increments before reading. For example, with length 12 the
        // first chunk is taken from 0 to 12, and the character at 12 gives the next length; the
        // next pass moves to 13, which skips that length character.
        int offset = -1;
        int key = 34;
        boolean secondBlob = false;
        while (true) {
            offset++;
            unpacked[count++] = unmask(packed.substring(offset, offset + chunkLength), key);
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            // The first blob's end switches to the second blob, which has its own first length
            // (10) and key (181). The second blob's end stops the loop.
            if (secondBlob) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = 10;
            offset = -1;
            key = 181;
            secondBlob = true;
        }
        encryptedStrings = unpacked;
        decryptedStrings = new String[15];
    }

    /**
     * XORs each character with key XOR a mask that cycles through seven fixed values by position,
     * so position 8 uses the same mask as position 1. The do-while touches index 0 before checking
     * the length, and the result is interned.
     */
    private static String unmask(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0: mask = 222; break;
                case 1: mask = 169; break;
                case 2: mask = 232; break;
                case 3: mask = 213; break;
                case 4: mask = 230; break;
                case 5: mask = 154; break;
                default: mask = 123; break;
            }
            chars[i] = (char)(chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    // Decodes a table entry on first use and caches the result
    private static String decryptString(int key, int seed) {
        int slot = (key ^ 0xffffec82) & 65535;
        if (decryptedStrings[slot] == null) {
            char[] chars = encryptedStrings[slot].toCharArray();
            int base;
            // The low byte of the entry's first character picks a base value from a fixed table of
            // 256 cases.
            switch (chars[0] & 255) {
                case 0: base = 36; break;
                case 1: base = 178; break;
                case 2: base = 137; break;
                case 3: base = 161; break;
                case 4: base = 136; break;
                case 5: base = 33; break;
                case 6: base = 18; break;
                case 7: base = 171; break;
                case 8: base = 227; break;
                case 9: base = 42; break;
                case 10: base = 65; break;
                case 11: base = 52; break;
                case 12: base = 211; break;
                case 13: base = 1; break;
                case 14: base = 223; break;
                case 15: base = 64; break;
                case 16: base = 145; break;
                case 17: base = 62; break;
                case 18: base = 127; break;
                case 19: base = 95; break;
                case 20: base = 114; break;
                case 21: base = 173; break;
                case 22: base = 182; break;
                case 23: base = 186; break;
                case 24: base = 77; break;
                case 25: base = 85; break;
                case 26: base = 168; break;
                case 27: base = 144; break;
                case 28: base = 250; break;
                case 29: base = 45; break;
                case 30: base = 150; break;
                case 31: base = 63; break;
                case 32: base = 116; break;
                case 33: base = 217; break;
                case 34: base = 219; break;
                case 35: base = 195; break;
                case 36: base = 22; break;
                case 37: base = 55; break;
                case 38: base = 232; break;
                case 39: base = 118; break;
                case 40: base = 35; break;
                case 41: base = 40; break;
                case 42: base = 124; break;
                case 43: base = 59; break;
                case 44: base = 157; break;
                case 45: base = 5; break;
                case 46: base = 153; break;
                case 47: base = 234; break;
                case 48: base = 12; break;
                case 49: base = 200; break;
                case 50: base = 9; break;
                case 51: base = 27; break;
                case 52: base = 122; break;
                case 53: base = 245; break;
                case 54: base = 68; break;
                case 55: base = 96; break;
                case 56: base = 148; break;
                case 57: base = 222; break;
                case 58: base = 224; break;
                case 59: base = 20; break;
                case 60: base = 226; break;
                case 61: base = 188; break;
                case 62: base = 0; break;
                case 63: base = 104; break;
                case 64: base = 19; break;
                case 65: base = 185; break;
                case 66: base = 143; break;
                case 67: base = 43; break;
                case 68: base = 248; break;
                case 69: base = 181; break;
                case 70: base = 205; break;
                case 71: base = 240; break;
                case 72: base = 94; break;
                case 73: base = 221; break;
                case 74: base = 41; break;
                case 75: base = 166; break;
                case 76: base = 61; break;
                case 77: base = 216; break;
                case 78: base = 14; break;
                case 79: base = 21; break;
                case 80: base = 87; break;
                case 81: base = 16; break;
                case 82: base = 187; break;
                case 83: base = 111; break;
                case 84: base = 169; break;
                case 85: base = 26; break;
                case 86: base = 209; break;
                case 87: base = 201; break;
                case 88: base = 13; break;
                case 89: base = 239; break;
                case 90: base = 58; break;
                case 91: base = 91; break;
                case 92: base = 159; break;
                case 93: base = 71; break;
                case 94: base = 220; break;
                case 95: base = 119; break;
                case 96: base = 183; break;
                case 97: base = 25; break;
                case 98: base = 247; break;
                case 99: base = 172; break;
                case 100: base = 24; break;
                case 101: base = 86; break;
                case 102: base = 130; break;
                case 103: base = 165; break;
                case 104: base = 10; break;
                case 105: base = 203; break;
                case 106: base = 184; break;
                case 107: base = 89; break;
                case 108: base = 17; break;
                case 109: base = 110; break;
                case 110: base = 38; break;
                case 111: base = 32; break;
                case 112: base = 235; break;
                case 113: base = 230; break;
                case 114: base = 212; break;
                case 115: base = 193; break;
                case 116: base = 210; break;
                case 117: base = 4; break;
                case 118: base = 215; break;
                case 119: base = 154; break;
                case 120: base = 97; break;
                case 121: base = 147; break;
                case 122: base = 73; break;
                case 123: base = 48; break;
                case 124: base = 128; break;
                case 125: base = 180; break;
                case 126: base = 139; break;
                case 127: base = 149; break;
                case 128: base = 243; break;
                case 129: base = 175; break;
                case 130: base = 156; break;
                case 131: base = 236; break;
                case 132: base = 106; break;
                case 133: base = 67; break;
                case 134: base = 199; break;
                case 135: base = 133; break;
                case 136: base = 93; break;
                case 137: base = 98; break;
                case 138: base = 112; break;
                case 139: base = 102; break;
                case 140: base = 79; break;
                case 141: base = 194; break;
                case 142: base = 176; break;
                case 143: base = 69; break;
                case 144: base = 3; break;
                case 145: base = 72; break;
                case 146: base = 167; break;
                case 147: base = 82; break;
                case 148: base = 141; break;
                case 149: base = 121; break;
                case 150: base = 31; break;
                case 151: base = 197; break;
                case 152: base = 103; break;
                case 153: base = 244; break;
                case 154: base = 50; break;
                case 155: base = 101; break;
                case 156: base = 2; break;
                case 157: base = 34; break;
                case 158: base = 179; break;
                case 159: base = 15; break;
                case 160: base = 56; break;
                case 161: base = 189; break;
                case 162: base = 170; break;
                case 163: base = 218; break;
                case 164: base = 78; break;
                case 165: base = 142; break;
                case 166: base = 146; break;
                case 167: base = 100; break;
                case 168: base = 249; break;
                case 169: base = 228; break;
                case 170: base = 54; break;
                case 171: base = 120; break;
                case 172: base = 60; break;
                case 173: base = 28; break;
                case 174: base = 162; break;
                case 175: base = 113; break;
                case 176: base = 74; break;
                case 177: base = 177; break;
                case 178: base = 99; break;
                case 179: base = 70; break;
                case 180: base = 126; break;
                case 181: base = 164; break;
                case 182: base = 238; break;
                case 183: base = 155; break;
                case 184: base = 163; break;
                case 185: base = 225; break;
                case 186: base = 57; break;
                case 187: base = 254; break;
                case 188: base = 46; break;
                case 189: base = 190; break;
                case 190: base = 174; break;
                case 191: base = 115; break;
                case 192: base = 47; break;
                case 193: base = 81; break;
                case 194: base = 202; break;
                case 195: base = 229; break;
                case 196: base = 108; break;
                case 197: base = 213; break;
                case 198: base = 255; break;
                case 199: base = 242; break;
                case 200: base = 151; break;
                case 201: base = 11; break;
                case 202: base = 132; break;
                case 203: base = 51; break;
                case 204: base = 109; break;
                case 205: base = 105; break;
                case 206: base = 76; break;
                case 207: base = 206; break;
                case 208: base = 92; break;
                case 209: base = 204; break;
                case 210: base = 135; break;
                case 211: base = 134; break;
                case 212: base = 207; break;
                case 213: base = 253; break;
                case 214: base = 251; break;
                case 215: base = 117; break;
                case 216: base = 39; break;
                case 217: base = 83; break;
                case 218: base = 44; break;
                case 219: base = 129; break;
                case 220: base = 75; break;
                case 221: base = 8; break;
                case 222: base = 214; break;
                case 223: base = 30; break;
                case 224: base = 233; break;
                case 225: base = 90; break;
                case 226: base = 160; break;
                case 227: base = 107; break;
                case 228: base = 125; break;
                case 229: base = 7; break;
                case 230: base = 29; break;
                case 231: base = 140; break;
                case 232: base = 88; break;
                case 233: base = 53; break;
                case 234: base = 23; break;
                case 235: base = 123; break;
                case 236: base = 80; break;
                case 237: base = 152; break;
                case 238: base = 246; break;
                case 239: base = 138; break;
                case 240: base = 231; break;
                case 241: base = 158; break;
                case 242: base = 66; break;
                case 243: base = 49; break;
                case 244: base = 6; break;
                case 245: base = 196; break;
                case 246: base = 208; break;
                case 247: base = 192; break;
                case 248: base = 84; break;
                case 249: base = 252; break;
                case 250: base = 191; break;
                case 251: base = 37; break;
                case 252: base = 198; break;
                case 253: base = 241; break;
                case 254: base = 131; break;
                default: base = 237; break;
            }

            // The seed's low and high bytes, each minus the base and wrapped into 0..255, start
            // two running key bytes. For example, a low byte of 10 with base 36 gives 10 - 36 =
            // -26, and adding 256 makes 230.
            int firstByte = (seed & 255) - base;
            if (firstByte < 0) firstByte += 256;
            int secondByte = ((seed & 65535) >>> 8) - base;
            if (secondByte < 0) secondByte += 256;
            // Even positions use the first running byte and odd positions the second. After each
            // use the byte is rotated right by 3 within 8 bits and XORed with the decoded
            // character, so each character depends on every earlier one at the same parity.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char)(chars[i] ^ firstByte);
                    firstByte = ((firstByte >>> 3 | firstByte << 5) ^ chars[i]) & 255;
                } else {
                    chars[i] = (char)(chars[i] ^ secondByte);
                    secondByte = ((secondByte >>> 3 | secondByte << 5) ^ chars[i]) & 255;
                }
            }
            // The decoded text is interned and stored, so later calls for this slot skip the work
            // and return the same instance.
            decryptedStrings[slot] = new String(chars).intern();
        }
        return decryptedStrings[slot];
    }
}
