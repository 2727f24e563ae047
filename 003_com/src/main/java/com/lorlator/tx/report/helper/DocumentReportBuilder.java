package com.lorlator.tx.report.helper;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lorlator.appl.certification.Section;
import com.lorlator.appl.organization.Organization3;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.pdf.layout.TableDocument;
import com.lorlator.db.ResultSetReader;
import com.lorlator.newreports.BatchReportGenerator;
import com.lorlator.pdf.DocumentFooter;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.Validate;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Builds a PDF report with one section per user of an organization.
 *
 * <p>The {@code summaryMode} flag selects which user set is read, which
 * message keys are used for the texts and whether an additional date is shown
 * in the policy table header.
 *
 * <p>Instances of this class are immutable after construction; the
 * {@link #generate(TransactionContext, Connection)} method is the single
 * public entry point.
 */
public class DocumentReportBuilder {

    /** Number of days from now used for the additional date shown outside summary mode. */
    private static final int EXPIRY_DAYS = 90;

    /** Completion-percentage threshold used when choosing a policy's status text. */
    private static final float THRESHOLD_PERCENT = 77.0f;

    /** Masks applied while unpacking the encoded string table. */
    private static final int[] UNPACK_MASK = {93, 162, 92, 118, 182, 72, 101};

    private static final String[] ENCODED_STRINGS;

    private static final String[] DECODED_STRINGS;

    static {
        String[] encoded = new String[41];
        int count = unpackStrings(encoded, 0, "", 7, 96);
        unpackStrings(encoded, count, "", 14, 227);
        ENCODED_STRINGS = encoded;
        DECODED_STRINGS = new String[41];
    }

    // -------------------------------------------------------------------------
    // Fields – immutable after construction
    // -------------------------------------------------------------------------

    private final Organization3   organization;
    private final Section userQuery;
    private final Timestamp       startDate;
    private final Timestamp       endDate;
    private final String          companyName;
    private final boolean         summaryMode;

    // -------------------------------------------------------------------------
    // Construction
    // -------------------------------------------------------------------------

    /**
     * Constructs a newly allocated DocumentReportBuilder object.
     */
    public DocumentReportBuilder(final Organization3 organization,
                                 final Section   userQuery,
                                 final Timestamp       startDate,
                                 final Timestamp       endDate,
                                 final String          companyName,
                                 final boolean         summaryMode) {
        this.organization = organization;
        this.userQuery   = userQuery;
        this.startDate   = startDate;
        this.endDate     = endDate;
        this.companyName = companyName;
        this.summaryMode = summaryMode;
    }

    // -------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------

    /**
     * Builds the PDF report and saves it through a {@link BatchReportGenerator}.
     *
     * <p>A section is written for every user row whose id is in the user set
     * selected by {@link #summaryMode}, or for every row when that set is empty.
     *
     * @param context    the current transaction context; supplies the message bundle and session
     * @param connection an open JDBC connection used for all database reads and the final write
     * @return the generator holding the saved report
     * @throws SQLException      if any database operation fails
     * @throws IOException       if the PDF content cannot be written
     * @throws DocumentException if the PDF document cannot be assembled
     */
    public final BatchReportGenerator generate(final TransactionContext context,
                                    final Connection        connection)
            throws SQLException, IOException, DocumentException {

        final Set<String> eligibleUserIds = summaryMode
            ? userQuery.findSummaryUserIds(connection, startDate, endDate)
            : userQuery.findDetailUserIds(connection, startDate, endDate);

        final String              userSql     = decodeString(26880, 14428);
        try (PreparedStatement userStmt = connection.prepareStatement(userSql)) {
            userStmt.setString(1, organization.getId());
            try (ResultSet userResultSet = userStmt.executeQuery()) {

                final MessageBundle  messageBundle    = context.getBundle();
                final ContextManager contextManager    = context.getContextManager();
                final BatchReportGenerator     pageResponse      = new BatchReportGenerator(
                    contextManager, context.getUserSession().getUserId(), decodeString(26910, 31129), getTitle(messageBundle),
                    context.getContextManager().getConfiguration().getReportSettings().getOutputFormat(),
                    context.getConnection());

                TableDocument doc = new TableDocument();

                try (Document document = doc.createDocument(pageResponse.output,
                        companyName, decodeString(26886, -2400))) {
                    document.open();

                    while (userResultSet.next()) {
                        String currentUserId = userResultSet.getString(12);
                        if (eligibleUserIds.isEmpty() || eligibleUserIds.contains(currentUserId)) {
                            writeUserSection(connection, messageBundle, userResultSet, doc, context.calendarFactory());
                        }
                    }

                    DocumentFooter.addFooter(document, contextManager.getFooterText());
                }

                pageResponse.save(connection);
                return pageResponse;
            }
        }
    }

    // -------------------------------------------------------------------------
    // Per-user section writer
    // -------------------------------------------------------------------------

    /**
     * Appends a PDF section on a new page for the current row in the result set.
     *
     * <p>Rows without a user id are skipped. The section includes:
     * <ol>
     *   <li>A centred title.</li>
     *   <li>The {@link #createHeader} user header.</li>
     *   <li>An introductory paragraph.</li>
     *   <li>The {@link #addPolicyTable} policy table.</li>
     *   <li>Closing paragraphs.</li>
     * </ol>
     *
     * @param connection  open JDBC connection passed through to the policy query
     * @param messageBundle   resources for localised strings
     * @param rs          current row of the user query; the cursor must not be
     *                    advanced inside this method
     * @param doc         the PDF document to write into
     * @param calendarFactory used for formatting dates
     * @throws DocumentException if a PDF element cannot be created or added
     * @throws SQLException      if the policy query fails
     */
    private final void writeUserSection(final Connection   connection,
                                  final ResourceBundle messageBundle,
                                  final ResultSet        rs,
                                  final TableDocument        doc,
                                  final CalendarFactory calendarFactory)
            throws DocumentException, SQLException {

        final String userSalutation  = ResultSetReader.getString(rs, decodeString(26893, 32174));
        final String userFirstName   = ResultSetReader.getString(rs, decodeString(26889, -17699));
        final String userLastName    = ResultSetReader.getString(rs, decodeString(26882, 17380));
        final String userDisplayName = ResultSetReader.getString(rs, decodeString(26933, -32346));
        final String userEmail       = ResultSetReader.getString(rs, decodeString(26898, -12531));
        final String parentUserId    = ResultSetReader.getString(rs, decodeString(26900, -6452));
        final String currentUserId   = ResultSetReader.getString(rs, decodeString(26931, -12553));
        final int notifTaskCount = rs.getInt(decodeString(26896, -26700));
        final String notifTaskKey    = notifTaskCount
            == 0 ? messageBundle.getString(decodeString(26905, 21966))
            : notifTaskCount + "";
        final Timestamp userStartDate = rs.getTimestamp(decodeString(26908, -19769));

        final String reportType = summaryMode
            ? decodeString(26894, 3278)
            : decodeString(26911, 29084);

        if (Validate.isBlank(currentUserId)) {
            return;
        }

        final Document docInner = doc.getDocument();
        docInner.newPage();

        String userText = userSalutation + decodeString(26883, 16679) + messageBundle.getString(decodeString(26895, -32497)) + decodeString(26909, -26916);
        Paragraph reportTitle = doc.createParagraph(userText);
        reportTitle.setAlignment(Element.ALIGN_CENTER);
        docInner.add(reportTitle);

        docInner.add(createHeader(doc, userFirstName, userDisplayName, userLastName, userEmail, parentUserId));

        String validationText = messageBundle.getString(decodeString(26904, -4522)) + " " + userDisplayName + decodeString(26909, -26916);
        Paragraph validTitle = doc.createParagraph(validationText);
        validTitle.add(messageBundle.getString(decodeString(26897, -17377) + reportType + decodeString(26930, -20760)));
        validTitle.add("\n");
        validTitle.setAlignment(Element.ALIGN_JUSTIFIED);
        docInner.add(validTitle);

        addPolicyTable(connection, doc, messageBundle, userSalutation, userStartDate, currentUserId, calendarFactory);

        String closingText = messageBundle.getString(decodeString(26897, -17377) + reportType + decodeString(26901, -13011)) + decodeString(26909, -26916);
        Paragraph closingPara = doc.createParagraph(closingText);
        closingPara.add(MessageFormat.format(
            messageBundle.getString(decodeString(26897, -17377) + reportType + decodeString(26935, 30292)), notifTaskKey));
        closingPara.add(decodeString(26929, 15684));
        closingPara.setAlignment(Element.ALIGN_JUSTIFIED);
        docInner.add(closingPara);
        Paragraph detailsPara = doc.createParagraph(messageBundle.getString(decodeString(26897, -17377) + reportType + decodeString(26928, 5744)));
        detailsPara.setAlignment(Element.ALIGN_LEFT);
        docInner.add(detailsPara);
    }

    // -------------------------------------------------------------------------
    // Header helper
    // -------------------------------------------------------------------------

    /**
     * Creates the left-aligned user header paragraph.
     *
     * @param tableDocument the TableDocument that creates the paragraph
     * @param firstName the first name of the user
     * @param displayName the display name of the user
     * @param lastName the last name of the user
     * @param email the email address of the user
     * @param managerName the text shown on the last line
     * @return a {@link Paragraph} ready to be added to a PDF document
     */
    public static Paragraph createHeader(final TableDocument tableDocument,
                                         final String        firstName,
                                         final String        displayName,
                                         final String        lastName,
                                         final String        email,
                                         final String        managerName) {

        Paragraph para = tableDocument.createParagraph(
            displayName + " " + lastName + " " + firstName + "\n");
        para.add(email + "\n");
        para.add(managerName +"\n");
        para.add(decodeString(26909, -26916));
        para.setAlignment(Element.ALIGN_LEFT);
        return para;
    }

    // -------------------------------------------------------------------------
    // Policy summary table
    // -------------------------------------------------------------------------

    /**
     * Appends the policy table for the given user to the document, followed by
     * an empty paragraph.
     *
     * <p>The first cell holds the given name and the formatted date; outside
     * {@link #summaryMode} a date {@value #EXPIRY_DAYS} days from now is added.
     * Two column header cells follow, then one row per policy with its name
     * and a status text chosen from its completion percentage.
     *
     * @param connection      open JDBC connection used for the policy query
     * @param doc             the TableDocument whose table factory methods are used
     * @param messageBundle   resources for localised strings
     * @param parentUserId    the name shown in the header cell
     * @param userStartDate   the date shown in the header cell
     * @param currentUserId   the user whose policies are queried
     * @param calendarFactory used for formatting dates
     * @throws DocumentException if the table cannot be created or populated
     * @throws SQLException      if the policy query fails
     */
    private void addPolicyTable(final Connection      connection,
                                final TableDocument           doc,
                                final ResourceBundle messageBundle,
                                final String           parentUserId,
                                final Timestamp        userStartDate,
                                final String           currentUserId,
                                final CalendarFactory calendarFactory)
            throws DocumentException, SQLException {

        PdfPTable table = doc.createTable();

        // Header cell: name, report date, and an additional date outside summary mode
        String headerText =
            messageBundle.getString(decodeString(26899, -11119)) + decodeString(26892, 9824) + parentUserId + "\n" +
            messageBundle.getString(decodeString(26906, -5030))   + decodeString(26892, 9824)
                + EKPDate.showDate(userStartDate, messageBundle.getLocale(), calendarFactory);
        if (!summaryMode) {
            headerText += decodeString(26940, 14138) +
                messageBundle.getString(decodeString(26884, 31649)) + decodeString(26892, 9824)
                + EKPDate.showDate(EKPDate.getDaysFromNow(EXPIRY_DAYS, calendarFactory), messageBundle.getLocale(), calendarFactory);
        }
        table.addCell(doc.createIndentedSpanCell(headerText));

        // Column headers
        table.addCell(doc.createCenteredCell(messageBundle.getString(decodeString(26885, -2870))));
        table.addCell(doc.createCenteredCell(messageBundle.getString(decodeString(26895, -32497))));

        // Populate data rows
        String        sql    = decodeString(26881, 15615);
        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setString(1, currentUserId);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    float policyComplete = rs.getFloat(1);
                    float policyTotal  = rs.getFloat(2);
                    String policyName  = ResultSetReader.getString(rs, 3);

                    String status = (policyTotal == 0f
                        || !((policyComplete / policyTotal) * 100f > 0f))
                        ? messageBundle.getString(decodeString(26902, 5777))
                        : (((policyComplete / policyTotal) * 100f > THRESHOLD_PERCENT)
                            ? messageBundle.getString(decodeString(26891, 21452)) + "\n"
                              + messageBundle.getString(decodeString(26903, 2106))
                            : messageBundle.getString(decodeString(26890, 5331)) + "\n"
                              + (summaryMode
                                  ? messageBundle.getString(decodeString(26888, 723))
                                  : messageBundle.getString(decodeString(26934, -15040))));

                    table.addCell(doc.createTextCell(policyName));
                    table.addCell(doc.createTextCell(status));
                }
            }
        }
        doc.getDocument().add(table);
        doc.getDocument().add(doc.createParagraph("\n"));
    }

    // -------------------------------------------------------------------------
    // Title resolution
    // -------------------------------------------------------------------------

    /**
     * Returns the localised document title that corresponds to the current
     * {@link #summaryMode}.
     *
     * @param messageBundle the localised message bundle used to resolve the title string
     * @return the localised title
     */
    private final String getTitle(final ResourceBundle messageBundle) {
        String titleKey = summaryMode
            ? decodeString(26887, -12641)
            :   decodeString(26907, 19445);
        return messageBundle.getString(titleKey);
    }

    // -------------------------------------------------------------------------
    // String table
    // -------------------------------------------------------------------------

    /**
     * Splits a packed string into entries and unmasks each of them. The first
     * entry has the given length; every later entry is preceded by a char
     * holding its length.
     *
     * @return the number of entries stored in {@code target} so far
     */
    private static int unpackStrings(final String[] target, int count, final String packed,
                                     final int firstLength, final int key) {
        int length = firstLength;
        int position = -1;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + length).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ UNPACK_MASK[index % 7]));
                index++;
            } while (index < chars.length);
            target[count++] = new String(chars).intern();
            position += length;
            if (position >= packed.length()) {
                return count;
            }
            length = packed.charAt(position);
        }
    }

    /**
     * Decodes and caches the table entry selected by {@code encodedIndex},
     * using {@code seed} and the entry's first char to derive the keys.
     */
    private static String decodeString(int encodedIndex, final int seed) {
        final int cacheIndex = (encodedIndex ^ 0x6914) & 0xffff;
        if (DECODED_STRINGS[cacheIndex] == null) {
            final char[] chars = ENCODED_STRINGS[cacheIndex].toCharArray();
            int value;
            switch (chars[0] & 0xff) {
                case 0: value = 230; break;
                case 1: value = 148; break;
                case 2: value = 92; break;
                case 3: value = 149; break;
                case 4: value = 83; break;
                case 5: value = 199; break;
                case 6: value = 224; break;
                case 7: value = 240; break;
                case 8: value = 214; break;
                case 9: value = 166; break;
                case 10: value = 93; break;
                case 11: value = 124; break;
                case 12: value = 72; break;
                case 13: value = 71; break;
                case 14: value = 88; break;
                case 15: value = 142; break;
                case 16: value = 96; break;
                case 17: value = 86; break;
                case 18: value = 165; break;
                case 19: value = 56; break;
                case 20: value = 41; break;
                case 21: value = 190; break;
                case 22: value = 53; break;
                case 23: value = 201; break;
                case 24: value = 212; break;
                case 25: value = 60; break;
                case 26: value = 114; break;
                case 27: value = 234; break;
                case 28: value = 113; break;
                case 29: value = 5; break;
                case 30: value = 232; break;
                case 31: value = 82; break;
                case 32: value = 125; break;
                case 33: value = 118; break;
                case 34: value = 73; break;
                case 35: value = 169; break;
                case 36: value = 81; break;
                case 37: value = 100; break;
                case 38: value = 197; break;
                case 39: value = 101; break;
                case 40: value = 143; break;
                case 41: value = 55; break;
                case 42: value = 159; break;
                case 43: value = 90; break;
                case 44: value = 68; break;
                case 45: value = 63; break;
                case 46: value = 229; break;
                case 47: value = 187; break;
                case 48: value = 122; break;
                case 49: value = 130; break;
                case 50: value = 51; break;
                case 51: value = 65; break;
                case 52: value = 11; break;
                case 53: value = 200; break;
                case 54: value = 111; break;
                case 55: value = 156; break;
                case 56: value = 69; break;
                case 57: value = 84; break;
                case 58: value = 47; break;
                case 59: value = 8; break;
                case 60: value = 50; break;
                case 61: value = 102; break;
                case 62: value = 176; break;
                case 63: value = 162; break;
                case 64: value = 139; break;
                case 65: value = 117; break;
                case 66: value = 80; break;
                case 67: value = 26; break;
                case 68: value = 171; break;
                case 69: value = 233; break;
                case 70: value = 153; break;
                case 71: value = 131; break;
                case 72: value = 145; break;
                case 73: value = 192; break;
                case 74: value = 104; break;
                case 75: value = 239; break;
                case 76: value = 32; break;
                case 77: value = 134; break;
                case 78: value = 238; break;
                case 79: value = 79; break;
                case 80: value = 245; break;
                case 81: value = 198; break;
                case 82: value = 27; break;
                case 83: value = 251; break;
                case 84: value = 22; break;
                case 85: value = 126; break;
                case 86: value = 158; break;
                case 87: value = 35; break;
                case 88: value = 203; break;
                case 89: value = 160; break;
                case 90: value = 24; break;
                case 91: value = 78; break;
                case 92: value = 91; break;
                case 93: value = 62; break;
                case 94: value = 119; break;
                case 95: value = 115; break;
                case 96: value = 25; break;
                case 97: value = 181; break;
                case 98: value = 103; break;
                case 99: value = 236; break;
                case 100: value = 141; break;
                case 101: value = 248; break;
                case 102: value = 253; break;
                case 103: value = 216; break;
                case 104: value = 6; break;
                case 105: value = 4; break;
                case 106: value = 220; break;
                case 107: value = 191; break;
                case 108: value = 204; break;
                case 109: value = 215; break;
                case 110: value = 237; break;
                case 111: value = 135; break;
                case 112: value = 221; break;
                case 113: value = 205; break;
                case 114: value = 107; break;
                case 115: value = 110; break;
                case 116: value = 87; break;
                case 117: value = 89; break;
                case 118: value = 15; break;
                case 119: value = 173; break;
                case 120: value = 109; break;
                case 121: value = 226; break;
                case 122: value = 209; break;
                case 123: value = 95; break;
                case 124: value = 183; break;
                case 125: value = 207; break;
                case 126: value = 178; break;
                case 127: value = 250; break;
                case 128: value = 196; break;
                case 129: value = 193; break;
                case 130: value = 225; break;
                case 131: value = 213; break;
                case 132: value = 161; break;
                case 133: value = 74; break;
                case 134: value = 252; break;
                case 135: value = 151; break;
                case 136: value = 194; break;
                case 137: value = 18; break;
                case 138: value = 49; break;
                case 139: value = 235; break;
                case 140: value = 157; break;
                case 141: value = 30; break;
                case 142: value = 21; break;
                case 143: value = 177; break;
                case 144: value = 219; break;
                case 145: value = 2; break;
                case 146: value = 12; break;
                case 147: value = 42; break;
                case 148: value = 228; break;
                case 149: value = 48; break;
                case 150: value = 168; break;
                case 151: value = 36; break;
                case 152: value = 140; break;
                case 153: value = 146; break;
                case 154: value = 57; break;
                case 155: value = 144; break;
                case 156: value = 58; break;
                case 157: value = 231; break;
                case 158: value = 217; break;
                case 159: value = 150; break;
                case 160: value = 195; break;
                case 161: value = 182; break;
                case 162: value = 164; break;
                case 163: value = 52; break;
                case 164: value = 138; break;
                case 165: value = 185; break;
                case 166: value = 170; break;
                case 167: value = 249; break;
                case 168: value = 152; break;
                case 169: value = 222; break;
                case 170: value = 66; break;
                case 171: value = 3; break;
                case 172: value = 218; break;
                case 173: value = 14; break;
                case 174: value = 223; break;
                case 175: value = 211; break;
                case 176: value = 167; break;
                case 177: value = 1; break;
                case 178: value = 97; break;
                case 179: value = 127; break;
                case 180: value = 61; break;
                case 181: value = 208; break;
                case 182: value = 202; break;
                case 183: value = 227; break;
                case 184: value = 242; break;
                case 185: value = 20; break;
                case 186: value = 172; break;
                case 187: value = 254; break;
                case 188: value = 59; break;
                case 189: value = 189; break;
                case 190: value = 120; break;
                case 191: value = 136; break;
                case 192: value = 77; break;
                case 193: value = 54; break;
                case 194: value = 106; break;
                case 195: value = 64; break;
                case 196: value = 33; break;
                case 197: value = 7; break;
                case 198: value = 40; break;
                case 199: value = 70; break;
                case 200: value = 147; break;
                case 201: value = 98; break;
                case 202: value = 206; break;
                case 203: value = 132; break;
                case 204: value = 175; break;
                case 205: value = 19; break;
                case 206: value = 247; break;
                case 207: value = 246; break;
                case 208: value = 76; break;
                case 209: value = 46; break;
                case 210: value = 67; break;
                case 211: value = 129; break;
                case 212: value = 0; break;
                case 213: value = 43; break;
                case 214: value = 133; break;
                case 215: value = 255; break;
                case 216: value = 13; break;
                case 217: value = 99; break;
                case 218: value = 94; break;
                case 219: value = 34; break;
                case 220: value = 123; break;
                case 221: value = 243; break;
                case 222: value = 128; break;
                case 223: value = 31; break;
                case 224: value = 44; break;
                case 225: value = 121; break;
                case 226: value = 28; break;
                case 227: value = 23; break;
                case 228: value = 116; break;
                case 229: value = 241; break;
                case 230: value = 179; break;
                case 231: value = 210; break;
                case 232: value = 154; break;
                case 233: value = 244; break;
                case 234: value = 174; break;
                case 235: value = 188; break;
                case 236: value = 85; break;
                case 237: value = 137; break;
                case 238: value = 16; break;
                case 239: value = 155; break;
                case 240: value = 75; break;
                case 241: value = 10; break;
                case 242: value = 105; break;
                case 243: value = 108; break;
                case 244: value = 38; break;
                case 245: value = 184; break;
                case 246: value = 112; break;
                case 247: value = 186; break;
                case 248: value = 9; break;
                case 249: value = 163; break;
                case 250: value = 17; break;
                case 251: value = 39; break;
                case 252: value = 45; break;
                case 253: value = 180; break;
                case 254: value = 37; break;
                default: value = 29; break;
            }
            int evenKey = (seed & 0xff) - value;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((seed & 0xffff) >>> 8) - value;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd positions use separate rolling keys fed by the decoded chars
            for (int index = 0; index < chars.length; index++) {
                if (index % 2 == 0) {
                    chars[index] = (char) (chars[index] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xff;
                } else {
                    chars[index] = (char) (chars[index] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xff;
                }
            }
            DECODED_STRINGS[cacheIndex] = new String(chars).intern();
        }
        return DECODED_STRINGS[cacheIndex];
    }
}
