/*
 * Builds a tabular survey report from two levels of queries. `generate` reads the filter and the
 * date range from the request and writes the header and caption through the `OutputFormatter`. It
 * then runs one main query; each result row becomes nine fixed attempt cells followed by one cell
 * per question column defined by a `ResponseCursor`. For each attempt, `appendResponses` runs a
 * second query and walks its answers alongside the cursor's column slots, using `appendColumns`
 * and the static lookup helpers to turn each answer into a cell. The instance fields `filter`,
 * `startDate`, `endDate`, `organizationName` and `columnIndex` carry state between these methods,
 * so `generate` must set them before `buildQuery` and `writeRows` run. All SQL text and labels
 * come from `lookupString`, which decodes entries of a static table once and caches them.
 */
package com.lorlator.custom.huthwaite.newreports.generator;

import com.lorlator.appl.quiz.ExamType;
import com.lorlator.appl.assessment.response.CourseLister;
import com.lorlator.appl.assessment.response.PairLookup;
import com.lorlator.appl.content.grading.model.CourseItem;
import com.lorlator.appl.content.grading.model.ItemCatalog;
import com.lorlator.appl.content.grading.model.LinkedRecord;
import com.lorlator.appl.organization.Organization2;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.catalog.items.jdbc.ItemCatalogDao;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.newreports.Utility.ExtendedParams;
import com.lorlator.util.JdbcUtils;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Pair;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class SurveyReportGenerator implements ReportGenerator {

    /**
     * Assigned once at the end of class initialization through `lookupString`, after both tables
     * exist.
     */
    private static final String encodedLabel;
    /**
     * Sink for the whole report; `generate` sends it the header, caption, table start, any message
     * and each finished row, then calls `finish`.
     */
    private final OutputFormatter output;
    /**
     * Trimmed FILTER request parameter. It is passed to `ResponseCursor` and `isFlagged`, and
     * `buildQuery` places it twice into the SQL text as a literal.
     */
    private String filter;
    /**
     * When non-null, `buildQuery` appends a date clause and `writeRows` binds a matching
     * timestamp, so the two methods must agree on which dates are present.
     */
    private Timestamp startDate;
    /**
     * Taken as the end of the chosen day rather than its start; like `startDate`, it adds both a
     * clause and a bound parameter only when non-null.
     */
    private Timestamp endDate;
    /**
     * Next free slot in the row array being filled. It is reset to 0 for each result row in
     * `writeRows` and advanced by `writeRows`, `appendResponses` and `appendColumns` in turn, so
     * those calls must fill one row at a time in that order.
     */
    private int columnIndex;
    /**
     * Defaults to empty so that parameter 1 of the main query is still bound when the user's
     * organization cannot be loaded.
     */
    private String organizationName = "";
    /**
     * Forty still-encoded entries filled by the static initializer; `lookupString` turns each
     * call's first argument into an index here.
     */
    private static final String[] encodedTable;
    /**
     * Parallel to `encodedTable`: an entry stays null until its string is first requested, then
     * holds the decoded text for every later call.
     */
    private static final String[] decodedCache;

    // Unpacks the encoded string table from two blobs of length-prefixed segments
    static {
        // Forty slots, the same size as `decodedCache`, so every index that `lookupString` derives
        // must stay below 40.
        String[] decoded = new String[40];
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        // Length of the first segment. Each later length is read from the character just before
        // its segment, so the blob alternates length, segment, length, segment.
        int segmentLength = 22;
        // Starts at -1 because the loop pre-increments, which steps over the length character in
        // front of every segment.
        int position = -1;
        // Blob-wide part of the XOR key. The second blob switches it, so the two blobs are decoded
        // with different keys.
        int key = 92;
        boolean lastBlob = false;
        while (true) {
            position++;
            char[] chars = blob.substring(position, position + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The per-character mask repeats every seven positions and is combined with the
                // blob key. For example, index 9 gives 9 % 7 = 2, so mask 140; with key 92 the
                // character is XORed with 92 ^ 140 = 208.
                switch (index % 7) {
                    case 0:
                        mask = 170;
                        break;
                    case 1:
                        mask = 80;
                        break;
                    case 2:
                        mask = 140;
                        break;
                    case 3:
                        mask = 101;
                        break;
                    case 4:
                        mask = 130;
                        break;
                    case 5:
                        mask = 170;
                        break;
                    default:
                        mask = 247;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interned so that equal decoded strings share one instance; `count` fills the table
            // in the order the segments appear.
            decoded[count++] = new String(chars).intern();
            // Moves past the segment just decoded. If data remains, the character found there is
            // the length of the next segment.
            position += segmentLength;
            if (position < blobLength) {
                segmentLength = blob.charAt(position);
                continue;
            }
            // The flag is set only when switching to the second blob, so the loop ends after that
            // blob's last segment.
            if (lastBlob) {
                break;
            }
            // Resets every cursor variable for the second blob, with its own starting segment
            // length and key; `count` is not reset, so its entries follow the first blob's.
            blob = "";
            blobLength = "".length();
            segmentLength = 2;
            position = -1;
            key = 54;
            lastBlob = true;
        }
        // Publishes the decoded segments. The cache starts empty, and its entries are filled
        // lazily by `lookupString`.
        encodedTable = decoded;
        decodedCache = new String[40];
        // Must come after both tables are assigned, because `lookupString` reads `encodedTable`
        // and writes `decodedCache`.
        encodedLabel = lookupString(15336, 2557);
    }

    /**
     * The formatter is fixed for the life of the generator; all report state is reset per
     * `generate` call only through the fields it assigns.
     */
    public SurveyReportGenerator(OutputFormatter output) {
        this.output = output;
    }

    @Override
    public final void generate(ReportContext context) throws SQLException, ReportWizardException {
        final HttpServletRequest request = context.getRequest();
        final Connection conn = context.getConnection();
        final ResourceBundle bundle = context.getBundle();
        final NameFormat nameFormat = context.getNameFormat();
        // Session flag read once here. It decides below whether a flagged filter ends the report
        // early, and whether a failed statement close is retried.
        boolean flag = UserSession.isSecondaryFlag();
        final TimeZone tz = context.getUser().getTimeZone();
        // Read before anything else because the cursor, `isFlagged` and `buildQuery` all depend on
        // the filter.
        this.filter = Utility.readTrimmedParam(ReportOptionsKey.FILTER.toString(), request);
        // The start date uses the plain timestamp of the chosen day, while the end date below uses
        // the day-end timestamp, so the range spans whole days at both ends.
        this.startDate = EKPDate.getTimestamp(ReportOptionsKey.START_DATE.toString(), request, context.getCalendarFactory());
        this.endDate = EKPDate.getDayEndTimestamp(ReportOptionsKey.END_DATE.toString(), request, context.getCalendarFactory());
        // Built before the header because its headers supply the question columns that follow the
        // fixed attempt columns in the report.
        ResponseCursor cursor = new ResponseCursor(conn, bundle, this.filter);
        // Both header texts are resource bundle lookups whose keys come from the decoded table; a
        // missing key makes `getString` throw `MissingResourceException`.
        this.output.writeHeader(bundle.getString(lookupString(15356, 19441)), bundle.getString(lookupString(15353, 31655)), cursor.getHeaders());
        this.output.writeCaption(context.getCaption(lookupString(15354, -8997)));
        // Built from the context now but appended to the SQL only inside `buildQuery`.
        final ExtendedParams ep = Utility.buildExtendedParams(context);
        // The table must be started before either the message below or any row is written into it.
        this.output.startTable();
        // When the filter is flagged, a bundle message is written into the table. The report
        // returns at this point only if the session flag is set; otherwise rows are still produced
        // after the message.
        if (isFlagged(conn, this.filter)) {
            this.output.writeMessage(bundle.getString(lookupString(15315, 16978)));
            if (flag) {
                return;
            }
        }
        // A null result leaves `organizationName` as the empty default, which `writeRows` still
        // binds as parameter 1.
        final Organization2 org = Organization2.load(context.getContextManager(), context.getConnection(), context.getUser().getOrganizationId());
        if (org != null) {
            this.organizationName = org.getName();
        }
        // The outer finally calls `finish` on the formatter whether writing rows succeeds or
        // throws, once execution reaches this try.
        try {
            // The statement is created from the full SQL text, so `buildQuery` must run after the
            // filter and dates are set above.
            PreparedStatement ps = conn.prepareStatement(this.buildQuery(ep));
            Throwable primary = null;
            try {
                this.writeRows(ps, nameFormat, cursor, tz);
            }
            catch (Throwable t) {
                // Keeps the first failure so that a later close error can be attached to it
                // instead of replacing it.
                primary = t;
                throw t;
            }
            finally {
                if (primary != null) {
                    try {
                        ps.close();
                    }
                    catch (Throwable closeError) {
                        // A close failure after an earlier error is recorded as suppressed, so the
                        // original exception is what propagates to the caller.
                        primary.addSuppressed(closeError);
                        if (!flag) {
                            ps.close();
                        }
                    }
                }
                else {
                    // Normal path: the statement is closed once all rows have been written.
                    ps.close();
                }
            }
        }
        finally {
            this.output.finish();
        }
    }

    /**
     * Binds the main query's parameters, then turns each result row into one report row: nine
     * attempt cells, then the per-question cells from `appendResponses`.
     */
    private void writeRows(PreparedStatement ps, NameFormat nameFormat, ResponseCursor responseCursor, TimeZone tz) throws SQLException {
        boolean flag = UserSession.isPrimaryFlag();
        // Parameter 1 is always the organization name; the date placeholders follow it only when
        // `buildQuery` added them.
        ps.setString(1, this.organizationName);
        // Tracks the next placeholder. With only an end date, the end date binds at index 2; with
        // both dates, the start date binds at 2 and the end date at 3.
        int parameterIndex = 2;
        if (this.startDate != null) {
            ps.setTimestamp(parameterIndex++, this.startDate);
        }
        if (this.endDate != null) {
            // No increment is needed because the end date is the last bound parameter.
            ps.setTimestamp(parameterIndex, this.endDate);
        }
        final ResultSet rs = ps.executeQuery();
        Throwable primary = null;
        try {
            if (rs.next()) {
                do {
                    // Must be reset per row because the response helpers keep advancing the same
                    // shared field.
                    this.columnIndex = 0;
                    // Sized by the cursor. It has to cover the nine fixed cells plus one cell per
                    // question column, or an index past the end throws.
                    final CellValue[] row = new CellValue[responseCursor.getColumnCount()];
                    // Columns are read by position, so the SELECT list built in `buildQuery` must
                    // keep this order; columns 1, 7 and 9 are not read here.
                    final String lastName = rs.getString(2);
                    final String firstName = rs.getString(3);
                    final String title = rs.getString(4);
                    final String status = rs.getString(5);
                    // `getFloat` returns 0 for an SQL NULL, so a missing score shows as 0 rather
                    // than an empty cell.
                    final float score = rs.getFloat(6);
                    final Timestamp completedDate = rs.getTimestamp(8);
                    final String attemptId = rs.getString(10);
                    final String userId = rs.getString(11);
                    final Timestamp startedDate = rs.getTimestamp(12);
                    final int examType = rs.getInt(13);
                    final String userLabel = rs.getString(14);
                    row[this.columnIndex++] = CellFactory.ofText(userLabel);
                    row[this.columnIndex++] = CellFactory.ofText(userId);
                    // For the survey exam type, a fixed decoded label replaces the user's
                    // formatted name; for every other type, the name is built from user id, first
                    // name and last name through the configured `NameFormat`.
                    row[this.columnIndex++] = CellFactory.ofText((examType == ExamType.SURVEY.id) ? lookupString(15333, -5319) : nameFormat.formatName(new UserName(userId, firstName, lastName)));
                    row[this.columnIndex++] = CellFactory.ofText(title);
                    row[this.columnIndex++] = CellFactory.ofText(attemptId);
                    row[this.columnIndex++] = CellFactory.ofText(status);
                    row[this.columnIndex++] = CellFactory.ofDecimal(score);
                    // Both dates are rendered in the requesting user's time zone read in
                    // `generate`.
                    row[this.columnIndex++] = CellFactory.ofDate(startedDate, tz);
                    row[this.columnIndex++] = CellFactory.ofDate(completedDate, tz);
                    // Uses the statement's own connection for the per-attempt query, keyed by the
                    // attempt id read above.
                    this.appendResponses(ps.getConnection(), responseCursor, attemptId, row);
                    // The row is written only after the response cells have filled the rest of the
                    // array.
                    this.output.writeRow(row);
                } while (rs.next());
            }
        }
        catch (Throwable t) {
            // Same close pattern as in `generate`: the first error is kept, and a close failure is
            // attached to it as suppressed.
            primary = t;
            throw t;
        }
        finally {
            if (primary != null) {
                try {
                    rs.close();
                }
                catch (Throwable closeError) {
                    primary.addSuppressed(closeError);
                    if (flag) {
                        rs.close();
                    }
                }
            }
            else {
                // Normal path: the result set is closed after the last row.
                rs.close();
            }
        }
    }

    /**
     * Concatenates the decoded SQL fragments in a fixed order. The SELECT order must match the
     * positional reads in `writeRows`, and the optional date clauses must match its parameter
     * binding.
     */
    private String buildQuery(ExtendedParams ep) {
        // 256 is only the starting capacity; the builder grows as fragments are appended.
        final StringBuilder sb = new StringBuilder(256);
        sb.append(lookupString(15344, -23900)).append(lookupString(15352, -28879)).append(lookupString(15340, 1742)).append(lookupString(15330, -13633));
        sb.append(lookupString(15319, 920));
        sb.append(lookupString(15350, -30810));
        sb.append(lookupString(15314, -19885));
        sb.append(lookupString(15341, 14260));
        sb.append(lookupString(15318, -7516));
        sb.append(lookupString(15331, 6170));
        sb.append(lookupString(15348, 12377));
        // The filter is embedded as a literal produced by `JdbcUtils.toSqlLiteral` rather than as
        // a placeholder, so it adds nothing to the parameter numbering used in `writeRows`.
        sb.append(lookupString(15349, -20933)).append(JdbcUtils.toSqlLiteral(this.filter)).append(lookupString(15316, 5514));
        sb.append(lookupString(15342, 16094));
        // The same filter literal appears a second time, with the same closing fragment as above.
        sb.append(lookupString(15343, 30087)).append(JdbcUtils.toSqlLiteral(this.filter)).append(lookupString(15316, 5514));
        sb.append(lookupString(15338, -6455));
        sb.append(lookupString(15359, -4634));
        sb.append(lookupString(15329, 13506));
        // The start clause is appended before the end clause, the same order in which `writeRows`
        // binds them; swapping either order would swap the two timestamps.
        if (this.startDate != null) {
            sb.append(lookupString(15346, 26251));
        }
        if (null != this.endDate) {
            sb.append(lookupString(15351, 19726));
        }
        // Extended parameters are added with an empty prefix, after the date clauses and before
        // the closing fragment.
        Utility.appendExtendedParams(sb, "", ep);
        // The closing fragment is appended last, after every optional clause.
        sb.append(lookupString(15357, 9457));
        return sb.toString();
    }

    /**
     * For one attempt, reads its answers and lines them up with the cursor's question slots,
     * numbered from 1. Each answer that matches the current slot becomes a cell through
     * `appendColumns`; each slot passed without a match gets a blank cell. Slots left after the
     * last answer are padded with blanks at the end.
     */
    private void appendResponses(Connection conn, ResponseCursor responses, String guid, CellValue[] row) throws SQLException {
        // One query per attempt, with the attempt id as its only parameter.
        final String sql = lookupString(15332, -31919);
        boolean flag = UserSession.isSecondaryFlag();
        final PreparedStatement ps = conn.prepareStatement(sql);
        Throwable statementError = null;
        try {
            ps.setString(1, guid);
            final ResultSet rs = ps.executeQuery();
            Throwable resultError = null;
            try {
                // Number of the next slot to fetch. It runs one ahead of `slot` because each fetch
                // is followed by an increment.
                int columnNumber = 1;
                // A null first slot means the cursor has no question columns, so the loop stops at
                // the first answer and nothing is padded.
                ColumnSlot slot = responses.getColumn(columnNumber);
                rows:
                while (rs.next()) {
                    // Answers beyond the last slot are ignored once every slot has been used.
                    if (slot == null) {
                        break;
                    }
                    ++columnNumber;
                    // The answer row is read by position: question set, question number, key,
                    // question type, then the raw answer text.
                    final int questionSet = rs.getInt(1);
                    final int questionNumber = rs.getInt(2);
                    final String questionKey = rs.getString(3);
                    final int questionType = rs.getInt(4);
                    final String answer = rs.getString(5);
                    while (true) {
                        // columns without an answer in this row are left blank
                        boolean matches = (slot.questionSet > questionSet || slot.questionNumber >= questionNumber) && questionKey.equals(slot.questionKey);
                        if (!matches) {
                            // Blank cell for a slot that has no answer; it uses the same decoded
                            // entry as every other empty value in this class.
                            row[this.columnIndex++] = CellFactory.ofText(lookupString(15312, -13995));
                            slot = responses.getColumn(columnNumber);
                            if (slot == null) {
                                break rows;
                            }
                            ++columnNumber;
                            if (flag) {
                                continue;
                            }
                        }
                        // Writes the cell for the matched answer at the current column index.
                        this.appendColumns(conn, row, guid, questionSet, questionNumber, questionKey, questionType, answer);
                        // The next slot is fetched before moving on, so the padding loop below
                        // starts from the right position.
                        slot = responses.getColumn(columnNumber);
                        if (flag) {
                            continue rows;
                        }
                        break rows;
                    }
                }
                // pad the columns left after the last answer
                do {
                    if (slot == null) {
                        break;
                    }
                    // Each padded cell consumes one slot and one array position, keeping the row
                    // aligned with the header columns.
                    row[this.columnIndex++] = CellFactory.ofText(lookupString(15312, -13995));
                    ++columnNumber;
                    slot = responses.getColumn(columnNumber);
                } while (flag);
            }
            catch (Throwable t) {
                // Result set close follows the same suppressed-error pattern as the other queries.
                resultError = t;
                throw t;
            }
            finally {
                if (resultError != null) {
                    try {
                        rs.close();
                    }
                    catch (Throwable closeError) {
                        resultError.addSuppressed(closeError);
                        if (!flag) {
                            rs.close();
                        }
                    }
                }
                else {
                    rs.close();
                }
            }
        }
        catch (Throwable t) {
            // Statement-level errors, including those rethrown from the inner block, are kept so
            // that a close failure is added to them as suppressed.
            statementError = t;
            throw t;
        }
        finally {
            if (statementError != null) {
                try {
                    ps.close();
                }
                catch (Throwable closeError) {
                    statementError.addSuppressed(closeError);
                    if (!flag) {
                        ps.close();
                    }
                }
            }
            else {
                ps.close();
            }
        }
    }

    /**
     * Returns the parsed integer, or -1 when the text is not a whole number. `Integer.parseInt`
     * also throws `NumberFormatException` for null, so "7" gives 7 while "abc" and null both give
     * -1.
     */
    private int parseIntOrDefault(String value) {
        int gradeInt;
        try {
            gradeInt = Integer.parseInt(value);
        }
        catch (NumberFormatException e) {
            gradeInt = -1;
        }
        return gradeInt;
    }

    /**
     * Writes the cell for one answer, chosen by question type; `n` is the answer parsed as an
     * integer, or -1.
     */
    private void appendColumns(Connection conn, CellValue[] row, String guid, int qset, int qnum, String textKey, int qType, String answer) throws SQLException {
        final int n = this.parseIntOrDefault(answer);
        boolean flag = UserSession.isPrimaryFlag();
        // each case writes one cell; cases only fall through while the flag is set
        switch (qType) {
            // Types 1 and 6 show 0 as a blank and any other value as an integer, so an unparsable
            // answer appears as the integer -1.
            case 1:
                row[this.columnIndex++] = (n == 0) ? CellFactory.ofText(lookupString(15312, -13995)) : CellFactory.ofInteger(n);
                if (!flag) {
                    return;
                }
            case 2:
                // Type 2 maps 0 to a blank, 1 to one label, and any other value, including -1, to
                // a second label.
                switch (n) {
                    case 0:
                        row[this.columnIndex++] = CellFactory.ofText(lookupString(15312, -13995));
                        if (!flag) {
                            return;
                        }
                    case 1:
                        row[this.columnIndex++] = CellFactory.ofText(lookupString(15345, -30199));
                        if (!flag) {
                            return;
                        }
                    default:
                        row[this.columnIndex++] = CellFactory.ofText(lookupString(15358, -5664));
                        if (!flag) {
                            return;
                        }
                }
            case 3:
                // Type 3 and any unlisted type get the same fixed label, without looking at the
                // answer.
                row[this.columnIndex++] = CellFactory.ofText(lookupString(15355, -11122));
                if (!flag) {
                    return;
                }
            case 4:
                // Types 4 and 5 fetch their text with a separate query in `lookupValue`, passing
                // the type so that it can pick the SQL.
                row[this.columnIndex++] = lookupValue(conn, guid, qset, qnum, textKey, 4);
                if (!flag) {
                    return;
                }
            case 5:
                row[this.columnIndex++] = lookupValue(conn, guid, qset, qnum, textKey, 5);
                if (!flag) {
                    return;
                }
            case 6:
                row[this.columnIndex++] = (n == 0) ? CellFactory.ofText(lookupString(15312, -13995)) : CellFactory.ofInteger(n);
                if (!flag) {
                    return;
                }
            case 7:
                // Type 7 keeps the raw answer text unless it parses to 0; a non-numeric answer
                // parses to -1 and so is shown as written.
                row[this.columnIndex++] = (n == 0) ? CellFactory.ofText(lookupString(15312, -13995)) : CellFactory.ofText(answer);
                if (!flag) {
                    return;
                }
            case 10:
                // Type 10 is built from the listed selections and the item catalog in
                // `buildAnswerText`.
                row[this.columnIndex++] = buildAnswerText(conn, guid, qset, qnum, textKey, qType);
                if (!flag) {
                    return;
                }
            case 11:
                // Type 11 is shown as a pair of values from `lookupPairValue`.
                row[this.columnIndex++] = lookupPairValue(conn, guid, qset, qnum, qType);
                if (!flag) {
                    return;
                }
            default:
                row[this.columnIndex++] = CellFactory.ofText(lookupString(15355, -11122));
        }
    }

    /**
     * Runs a type-specific query for one answer and returns its first column as text. Types other
     * than 4 and 5 return a fixed label without querying.
     */
    private static CellValue lookupValue(Connection conn, String guid, int qset, int qnum, String textKey, int qType) throws SQLException {
        final boolean flag = UserSession.isPrimaryFlag();
        String sql;
        switch (qType) {
            case 4:
                sql = lookupString(15335, -20505);
                if (!flag) {
                    break;
                }
            case 5:
                sql = lookupString(15334, 1261);
                if (!flag) {
                    break;
                }
            default:
                return CellFactory.ofText(lookupString(15313, 25992));
        }
        final PreparedStatement ps = conn.prepareStatement(sql);
        Throwable statementError = null;
        try {
            // Binding order is attempt id, question set, question number, then key; both SQL texts
            // must use their placeholders in this order.
            ps.setString(1, guid);
            ps.setInt(2, qset);
            ps.setInt(3, qnum);
            ps.setString(4, textKey);
            final ResultSet rs = ps.executeQuery();
            Throwable resultError = null;
            try {
                String text;
                // Only the first row is used; no row at all gives the blank entry.
                if (rs.next()) {
                    // Line breaks in the stored text are replaced before it becomes a cell, and a
                    // blank value becomes the blank entry.
                    text = trimNewlines(rs.getString(1));
                }
                else {
                    text = lookupString(15312, -13995);
                }
                return CellFactory.ofText(text);
            }
            catch (Throwable t) {
                resultError = t;
                throw t;
            }
            finally {
                if (resultError != null) {
                    try {
                        rs.close();
                    }
                    catch (Throwable closeError) {
                        // A close failure is added as suppressed to the error already being
                        // thrown.
                        resultError.addSuppressed(closeError);
                        if (flag) {
                            rs.close();
                        }
                    }
                }
                else {
                    rs.close();
                }
            }
        }
        catch (Throwable t) {
            // Keeps the statement-level error so that a failed close does not hide it.
            statementError = t;
            throw t;
        }
        finally {
            if (statementError != null) {
                try {
                    ps.close();
                }
                catch (Throwable closeError) {
                    statementError.addSuppressed(closeError);
                    if (flag) {
                        ps.close();
                    }
                }
            }
            else {
                ps.close();
            }
        }
    }

    /**
     * For type 10, combines the attempt's selections with the question's item catalog into one
     * text cell. It returns a fixed label for other types and a blank when there are no
     * selections.
     */
    private static CellValue buildAnswerText(Connection conn, String guid, int qset, int qnum, String textKey, int qType) {
        final boolean flag = UserSession.isPrimaryFlag();
        if (qType != 10) {
            return CellFactory.ofText(lookupString(15313, 25992));
        }
        // Selections are listed for the attempt id, question set and question number; the catalog
        // is loaded only if at least one selection exists.
        final List<LinkedRecord> selections = new CourseLister(conn).list(guid, qset, qnum);
        if (selections.isEmpty()) {
            return CellFactory.ofText(lookupString(15312, -13995));
        }
        final StringBuilder selected = new StringBuilder();
        final ItemCatalog items = new ItemCatalogDao(conn).load(textKey);
        boolean checked = false;
        // Output follows catalog order, not selection order; selections whose item id is not in
        // the catalog are not shown.
        for (final CourseItem li : items.getItems()) {
            for (final LinkedRecord lr : selections) {
                // The first selection with a matching item id wins. Its label, value and detail
                // are joined with decoded separators, and the inner loop then stops.
                if (li.getId().equals(lr.getItemId())) {
                    checked = true;
                    selected.append(li.getLabel()).append(lookupString(15347, 9769)).append(lr.getValue()).append(lookupString(15328, 20829)).append(lr.getDetail()).append(lookupString(15337, 11260));
                    break;
                }
                if (flag) {
                    break;
                }
            }
            if (!checked) {
                // Catalog items with no matching selection still appear, using their label
                // followed by a different decoded suffix.
                selected.append(li.getLabel()).append(lookupString(15339, 32135));
            }
            // Reset per item so that one match does not mark the following items as checked.
            checked = false;
            if (flag) {
                break;
            }
        }
        return CellFactory.ofText(selected.toString());
    }

    /**
     * For type 11, shows the stored pair as first value, separator, second value. It returns a
     * fixed label for other types and a blank when no pair is found.
     */
    private static CellValue lookupPairValue(Connection conn, String guid, int qset, int qnum, int qType) {
        if (qType != 11) {
            return CellFactory.ofText(lookupString(15313, 25992));
        }
        final Pair values = new PairLookup(conn).find(guid, qset, qnum);
        if (values == null) {
            return CellFactory.ofText(lookupString(15312, -13995));
        }
        // The separator is the same decoded entry that joins value and detail in
        // `buildAnswerText`; a null member is printed as the text "null" by string concatenation.
        return CellFactory.ofText("" + values.first + lookupString(15328, 20829) + values.second + "");
    }

    /**
     * Returns the blank entry for null, empty or whitespace-only input. Otherwise each line feed
     * and each carriage return becomes one space, so "a\r\nb" becomes "a  b" with two spaces.
     */
    private static String trimNewlines(String key) {
        if (StringUtils.isBlank(key)) {
            return lookupString(15312, -13995);
        }
        return StringUtils.replace(StringUtils.replace(StringUtils.replace(key, "\n", " "), "\r", " "), "", " ");
    }

    /**
     * Runs a query with the filter as its only parameter. It returns true as soon as an examined
     * row has the value 2 in its first column, and false when no examined row does or the query
     * returns nothing.
     */
    private static boolean isFlagged(Connection conn, String guid) throws SQLException {
        boolean flag = UserSession.isSecondaryFlag();
        final String sql = lookupString(15317, 12655);
        final PreparedStatement ps = conn.prepareStatement(sql);
        Throwable statementError = null;
        try {
            // The filter is bound here as a parameter, unlike in `buildQuery`, where it is
            // embedded as a literal.
            ps.setString(1, guid);
            final ResultSet rs = ps.executeQuery();
            Throwable resultError = null;
            try {
                while (rs.next()) {
                    if (rs.getInt(1) == 2) {
                        return true;
                    }
                    if (!flag) {
                        break;
                    }
                }
                return false;
            }
            catch (Throwable t) {
                // Errors while reading rows are kept so that a failing close is attached to them
                // as suppressed.
                resultError = t;
                throw t;
            }
            finally {
                if (resultError != null) {
                    try {
                        rs.close();
                    }
                    catch (Throwable closeError) {
                        resultError.addSuppressed(closeError);
                        if (!flag) {
                            rs.close();
                        }
                    }
                }
                else {
                    rs.close();
                }
            }
        }
        catch (Throwable t) {
            // The statement close follows the same suppressed-error pattern as the result set
            // above.
            statementError = t;
            throw t;
        }
        finally {
            if (statementError != null) {
                try {
                    ps.close();
                }
                catch (Throwable closeError) {
                    statementError.addSuppressed(closeError);
                    if (!flag) {
                        ps.close();
                    }
                }
            }
            else {
                ps.close();
            }
        }
    }

    // Decodes an entry of the string table on first use and caches it
    private static String lookupString(final int decodeKey, final int keyByte) {
        // The first argument is XORed with 0x3bf2 and kept to 16 bits to give the table index. For
        // example, 15312 ^ 15346 = 34, inside the 40-entry table.
        final int tableIdx = (decodeKey ^ 0x3bf2) & 0xffff;
        // Each entry is decoded only once; later calls with the same index return the cached
        // string and ignore `keyByte`.
        if (decodedCache[tableIdx] == null) {
            final char[] buffer = encodedTable[tableIdx].toCharArray();
            int k0;
            // The starting offset `k0` is chosen from the low byte of the entry's first character,
            // before the loop below rewrites that character.
            switch (buffer[0] & 0xff) {
                case 0:
                    k0 = 220;
                    break;
                case 1:
                    k0 = 66;
                    break;
                case 2:
                    k0 = 35;
                    break;
                case 3:
                    k0 = 69;
                    break;
                case 4:
                    k0 = 233;
                    break;
                case 5:
                    k0 = 85;
                    break;
                case 6:
                    k0 = 188;
                    break;
                case 7:
                    k0 = 6;
                    break;
                case 8:
                    k0 = 132;
                    break;
                case 9:
                    k0 = 50;
                    break;
                case 10:
                    k0 = 187;
                    break;
                case 11:
                    k0 = 72;
                    break;
                case 12:
                    k0 = 49;
                    break;
                case 13:
                    k0 = 201;
                    break;
                case 14:
                    k0 = 252;
                    break;
                case 15:
                    k0 = 172;
                    break;
                case 16:
                    k0 = 159;
                    break;
                case 17:
                    k0 = 138;
                    break;
                case 18:
                    k0 = 116;
                    break;
                case 19:
                    k0 = 230;
                    break;
                case 20:
                    k0 = 37;
                    break;
                case 21:
                    k0 = 229;
                    break;
                case 22:
                    k0 = 54;
                    break;
                case 23:
                    k0 = 246;
                    break;
                case 24:
                    k0 = 211;
                    break;
                case 25:
                    k0 = 174;
                    break;
                case 26:
                    k0 = 9;
                    break;
                case 27:
                    k0 = 203;
                    break;
                case 28:
                    k0 = 194;
                    break;
                case 29:
                    k0 = 139;
                    break;
                case 30:
                    k0 = 104;
                    break;
                case 31:
                    k0 = 135;
                    break;
                case 32:
                    k0 = 216;
                    break;
                case 33:
                    k0 = 64;
                    break;
                case 34:
                    k0 = 86;
                    break;
                case 35:
                    k0 = 236;
                    break;
                case 36:
                    k0 = 208;
                    break;
                case 37:
                    k0 = 122;
                    break;
                case 38:
                    k0 = 148;
                    break;
                case 39:
                    k0 = 95;
                    break;
                case 40:
                    k0 = 213;
                    break;
                case 41:
                    k0 = 238;
                    break;
                case 42:
                    k0 = 2;
                    break;
                case 43:
                    k0 = 210;
                    break;
                case 44:
                    k0 = 204;
                    break;
                case 45:
                    k0 = 225;
                    break;
                case 46:
                    k0 = 150;
                    break;
                case 47:
                    k0 = 26;
                    break;
                case 48:
                    k0 = 58;
                    break;
                case 49:
                    k0 = 240;
                    break;
                case 50:
                    k0 = 177;
                    break;
                case 51:
                    k0 = 19;
                    break;
                case 52:
                    k0 = 198;
                    break;
                case 53:
                    k0 = 214;
                    break;
                case 54:
                    k0 = 162;
                    break;
                case 55:
                    k0 = 113;
                    break;
                case 56:
                    k0 = 77;
                    break;
                case 57:
                    k0 = 140;
                    break;
                case 58:
                    k0 = 126;
                    break;
                case 59:
                    k0 = 158;
                    break;
                case 60:
                    k0 = 163;
                    break;
                case 61:
                    k0 = 250;
                    break;
                case 62:
                    k0 = 63;
                    break;
                case 63:
                    k0 = 215;
                    break;
                case 64:
                    k0 = 17;
                    break;
                case 65:
                    k0 = 245;
                    break;
                case 66:
                    k0 = 88;
                    break;
                case 67:
                    k0 = 5;
                    break;
                case 68:
                    k0 = 57;
                    break;
                case 69:
                    k0 = 101;
                    break;
                case 70:
                    k0 = 247;
                    break;
                case 71:
                    k0 = 80;
                    break;
                case 72:
                    k0 = 33;
                    break;
                case 73:
                    k0 = 29;
                    break;
                case 74:
                    k0 = 191;
                    break;
                case 75:
                    k0 = 21;
                    break;
                case 76:
                    k0 = 90;
                    break;
                case 77:
                    k0 = 207;
                    break;
                case 78:
                    k0 = 119;
                    break;
                case 79:
                    k0 = 34;
                    break;
                case 80:
                    k0 = 82;
                    break;
                case 81:
                    k0 = 110;
                    break;
                case 82:
                    k0 = 218;
                    break;
                case 83:
                    k0 = 99;
                    break;
                case 84:
                    k0 = 53;
                    break;
                case 85:
                    k0 = 47;
                    break;
                case 86:
                    k0 = 128;
                    break;
                case 87:
                    k0 = 175;
                    break;
                case 88:
                    k0 = 197;
                    break;
                case 89:
                    k0 = 73;
                    break;
                case 90:
                    k0 = 133;
                    break;
                case 91:
                    k0 = 67;
                    break;
                case 92:
                    k0 = 154;
                    break;
                case 93:
                    k0 = 185;
                    break;
                case 94:
                    k0 = 83;
                    break;
                case 95:
                    k0 = 24;
                    break;
                case 96:
                    k0 = 180;
                    break;
                case 97:
                    k0 = 70;
                    break;
                case 98:
                    k0 = 100;
                    break;
                case 99:
                    k0 = 15;
                    break;
                case 100:
                    k0 = 176;
                    break;
                case 101:
                    k0 = 93;
                    break;
                case 102:
                    k0 = 108;
                    break;
                case 103:
                    k0 = 120;
                    break;
                case 104:
                    k0 = 65;
                    break;
                case 105:
                    k0 = 200;
                    break;
                case 106:
                    k0 = 224;
                    break;
                case 107:
                    k0 = 42;
                    break;
                case 108:
                    k0 = 91;
                    break;
                case 109:
                    k0 = 112;
                    break;
                case 110:
                    k0 = 105;
                    break;
                case 111:
                    k0 = 48;
                    break;
                case 112:
                    k0 = 244;
                    break;
                case 113:
                    k0 = 164;
                    break;
                case 114:
                    k0 = 7;
                    break;
                case 115:
                    k0 = 46;
                    break;
                case 116:
                    k0 = 149;
                    break;
                case 117:
                    k0 = 228;
                    break;
                case 118:
                    k0 = 251;
                    break;
                case 119:
                    k0 = 12;
                    break;
                case 120:
                    k0 = 243;
                    break;
                case 121:
                    k0 = 44;
                    break;
                case 122:
                    k0 = 107;
                    break;
                case 123:
                    k0 = 55;
                    break;
                case 124:
                    k0 = 170;
                    break;
                case 125:
                    k0 = 237;
                    break;
                case 126:
                    k0 = 76;
                    break;
                case 127:
                    k0 = 199;
                    break;
                case 128:
                    k0 = 146;
                    break;
                case 129:
                    k0 = 18;
                    break;
                case 130:
                    k0 = 4;
                    break;
                case 131:
                    k0 = 137;
                    break;
                case 132:
                    k0 = 134;
                    break;
                case 133:
                    k0 = 151;
                    break;
                case 134:
                    k0 = 144;
                    break;
                case 135:
                    k0 = 255;
                    break;
                case 136:
                    k0 = 152;
                    break;
                case 137:
                    k0 = 102;
                    break;
                case 138:
                    k0 = 92;
                    break;
                case 139:
                    k0 = 156;
                    break;
                case 140:
                    k0 = 183;
                    break;
                case 141:
                    k0 = 68;
                    break;
                case 142:
                    k0 = 32;
                    break;
                case 143:
                    k0 = 97;
                    break;
                case 144:
                    k0 = 166;
                    break;
                case 145:
                    k0 = 10;
                    break;
                case 146:
                    k0 = 27;
                    break;
                case 147:
                    k0 = 20;
                    break;
                case 148:
                    k0 = 109;
                    break;
                case 149:
                    k0 = 123;
                    break;
                case 150:
                    k0 = 157;
                    break;
                case 151:
                    k0 = 219;
                    break;
                case 152:
                    k0 = 141;
                    break;
                case 153:
                    k0 = 192;
                    break;
                case 154:
                    k0 = 168;
                    break;
                case 155:
                    k0 = 25;
                    break;
                case 156:
                    k0 = 43;
                    break;
                case 157:
                    k0 = 131;
                    break;
                case 158:
                    k0 = 171;
                    break;
                case 159:
                    k0 = 147;
                    break;
                case 160:
                    k0 = 190;
                    break;
                case 161:
                    k0 = 52;
                    break;
                case 162:
                    k0 = 114;
                    break;
                case 163:
                    k0 = 212;
                    break;
                case 164:
                    k0 = 51;
                    break;
                case 165:
                    k0 = 195;
                    break;
                case 166:
                    k0 = 173;
                    break;
                case 167:
                    k0 = 209;
                    break;
                case 168:
                    k0 = 248;
                    break;
                case 169:
                    k0 = 125;
                    break;
                case 170:
                    k0 = 56;
                    break;
                case 171:
                    k0 = 41;
                    break;
                case 172:
                    k0 = 121;
                    break;
                case 173:
                    k0 = 111;
                    break;
                case 174:
                    k0 = 61;
                    break;
                case 175:
                    k0 = 79;
                    break;
                case 176:
                    k0 = 186;
                    break;
                case 177:
                    k0 = 136;
                    break;
                case 178:
                    k0 = 165;
                    break;
                case 179:
                    k0 = 22;
                    break;
                case 180:
                    k0 = 3;
                    break;
                case 181:
                    k0 = 39;
                    break;
                case 182:
                    k0 = 196;
                    break;
                case 183:
                    k0 = 96;
                    break;
                case 184:
                    k0 = 241;
                    break;
                case 185:
                    k0 = 0;
                    break;
                case 186:
                    k0 = 223;
                    break;
                case 187:
                    k0 = 74;
                    break;
                case 188:
                    k0 = 206;
                    break;
                case 189:
                    k0 = 106;
                    break;
                case 190:
                    k0 = 205;
                    break;
                case 191:
                    k0 = 234;
                    break;
                case 192:
                    k0 = 253;
                    break;
                case 193:
                    k0 = 115;
                    break;
                case 194:
                    k0 = 182;
                    break;
                case 195:
                    k0 = 189;
                    break;
                case 196:
                    k0 = 184;
                    break;
                case 197:
                    k0 = 155;
                    break;
                case 198:
                    k0 = 143;
                    break;
                case 199:
                    k0 = 249;
                    break;
                case 200:
                    k0 = 1;
                    break;
                case 201:
                    k0 = 232;
                    break;
                case 202:
                    k0 = 98;
                    break;
                case 203:
                    k0 = 222;
                    break;
                case 204:
                    k0 = 161;
                    break;
                case 205:
                    k0 = 254;
                    break;
                case 206:
                    k0 = 14;
                    break;
                case 207:
                    k0 = 227;
                    break;
                case 208:
                    k0 = 89;
                    break;
                case 209:
                    k0 = 153;
                    break;
                case 210:
                    k0 = 28;
                    break;
                case 211:
                    k0 = 8;
                    break;
                case 212:
                    k0 = 242;
                    break;
                case 213:
                    k0 = 117;
                    break;
                case 214:
                    k0 = 231;
                    break;
                case 215:
                    k0 = 127;
                    break;
                case 216:
                    k0 = 124;
                    break;
                case 217:
                    k0 = 23;
                    break;
                case 218:
                    k0 = 60;
                    break;
                case 219:
                    k0 = 13;
                    break;
                case 220:
                    k0 = 129;
                    break;
                case 221:
                    k0 = 178;
                    break;
                case 222:
                    k0 = 84;
                    break;
                case 223:
                    k0 = 30;
                    break;
                case 224:
                    k0 = 160;
                    break;
                case 225:
                    k0 = 62;
                    break;
                case 226:
                    k0 = 36;
                    break;
                case 227:
                    k0 = 217;
                    break;
                case 228:
                    k0 = 169;
                    break;
                case 229:
                    k0 = 71;
                    break;
                case 230:
                    k0 = 87;
                    break;
                case 231:
                    k0 = 235;
                    break;
                case 232:
                    k0 = 38;
                    break;
                case 233:
                    k0 = 167;
                    break;
                case 234:
                    k0 = 81;
                    break;
                case 235:
                    k0 = 179;
                    break;
                case 236:
                    k0 = 45;
                    break;
                case 237:
                    k0 = 239;
                    break;
                case 238:
                    k0 = 59;
                    break;
                case 239:
                    k0 = 181;
                    break;
                case 240:
                    k0 = 145;
                    break;
                case 241:
                    k0 = 75;
                    break;
                case 242:
                    k0 = 31;
                    break;
                case 243:
                    k0 = 221;
                    break;
                case 244:
                    k0 = 193;
                    break;
                case 245:
                    k0 = 78;
                    break;
                case 246:
                    k0 = 202;
                    break;
                case 247:
                    k0 = 16;
                    break;
                case 248:
                    k0 = 103;
                    break;
                case 249:
                    k0 = 40;
                    break;
                case 250:
                    k0 = 130;
                    break;
                case 251:
                    k0 = 226;
                    break;
                case 252:
                    k0 = 118;
                    break;
                case 253:
                    k0 = 94;
                    break;
                case 254:
                    k0 = 11;
                    break;
                default:
                    k0 = 142;
                    break;
            }
            // Seed for even positions: the low byte of `keyByte` minus `k0`, wrapped into 0..255.
            // For example, with `keyByte` -13995 the low 16 bits are 51541, whose low byte is 85;
            // if `k0` were 100, the seed would be 85 - 100 + 256 = 241.
            int state0 = (keyByte & 0xff) - k0;
            if (state0 < 0) {
                state0 += 256;
            }
            // Seed for odd positions, taken from the high byte of the low 16 bits of `keyByte` in
            // the same way; for -13995 that byte is 201.
            int state2 = ((keyByte & 0xffff) >>> 8) - k0;
            if (state2 < 0) {
                state2 += 256;
            }
            // even and odd positions use separate rolling keys
            for (int j = 0; j < buffer.length; j++) {
                if (j % 2 == 0) {
                    buffer[j] = (char) (buffer[j] ^ state0);
                    // Each key is rotated right by three within eight bits, then XORed with the
                    // character just decoded, so every output character depends on all earlier
                    // ones of the same parity. For example, a state of 1 becomes 32 ^ c.
                    state0 = ((state0 >>> 3 | state0 << 5) ^ buffer[j]) & 0xff;
                } else {
                    buffer[j] = (char) (buffer[j] ^ state2);
                    // The odd-position key is updated with the same rotation, independently of the
                    // even-position key.
                    state2 = ((state2 >>> 3 | state2 << 5) ^ buffer[j]) & 0xff;
                }
            }
            // Interned and stored so that later requests for this index return the same instance.
            decodedCache[tableIdx] = new String(buffer).intern();
        }
        return decodedCache[tableIdx];
    }
}
