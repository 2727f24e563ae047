/*
 * Produces a grouped report through an OutputFormatter: three localized column headers, a
 * five-line summary filled by two SQL queries, then one row per user record read by a third query.
 * Rows come from loadRows as GeneratorR215$RowDto objects, get user names resolved in one batch by
 * fillUserNames, and are written by writeRows, which opens a new formatter group whenever the boId
 * changes from the previous row. Every SQL text, resource key and fallback text is obtained
 * through decodeString, which decodes entries of a static table on first use and caches them.
 * generate fixes the call order: header, summary, startTable, rows, finish.
 */
package com.lorlator.newreports.generators;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.lorlator.objects.ObjectType;
import com.lorlator.appl.billing.ChargeType;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.currency.ChargeKey;
import com.lorlator.appl.search.FailoverMode;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.search.ResultPostProcessor;
import com.lorlator.core.ContextManager;
import com.lorlator.A.jdbc.ParameterBuilder;
import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.graph.RowMapper;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.newreports.reportOptionsKey.UserAttr;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.EKPDate;
import com.lorlator.util.LocaleMessages;
import com.lorlator.util.ReportCells.CellFactory;
import com.lorlator.util.ReportCells.ReportCell;
import com.lorlator.util.Validate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

/**
 * Stateful report writer: the firstRow flag is carried across the rows written by writeRows, so
 * one instance tracks whether any row has been written yet.
 */
public final class GeneratorR215 implements ReportGenerator {
    /**
     * Set at the end of the static initializer, after stringTable and stringCache exist, because
     * decodeString reads both.
     */
    private static final String reportTitle;
    /**
     * Receives every header, summary, group and row call; the instance does not write output any
     * other way.
     */
    private final OutputFormatter formatter;
    /**
     * Starts true and is cleared after the first row is written; writeRows uses it to skip
     * endGroup before the very first group.
     */
    private boolean firstRow;
    /**
     * Holds the 31 encoded entries built by the static initializer; decodeString reads an entry
     * here only when its cache slot is still empty.
     */
    private static final String[] stringTable;
    /**
     * Parallel to stringTable with the same 31 slots; a slot stays null until decodeString first
     * decodes that entry, then holds the interned result for all later calls.
     */
    private static final String[] stringCache;

    /**
     * Only sets state; no database or request work happens until generate is called.
     */
    public GeneratorR215(OutputFormatter formatter) {
        firstRow = true;
        this.formatter = formatter;
    }

    /**
     * Reads the request, connection, bundle and name format from the context, then writes the
     * report in a fixed order. The header must come before the summary and startTable before any
     * row, because the formatter is driven strictly in call order.
     */
    @Override
    public final void generate(ReportContext report_context) throws SQLException {
        HttpServletRequest request = report_context.getRequest();
        ContextManager contextManager = report_context.getContextManager();
        Connection connection = report_context.getConnection();
        ResourceBundle locale_textes = report_context.getResourceBundle();
        NameFormat name_format = report_context.getNameFormat();
        // Three request parameters feed the rest of the method; Utility.getParameter reads each by
        // the string form of its enum key.
        String sortBy = Utility.getParameter(ReportOptionsKey.u_2.toString(), request);
        String groupBy = Utility.getParameter(ReportOptionsKey.D.toString(), request);
        String userAttrBS = Utility.getParameter(UserAttr.bs.toString(), request);
        // Three headers, one per cell that writeRows fills; the header count also sizes the cell
        // array below.
        String[] columnHeaders = new String[3];
        // Each header is a bundle lookup by a decoded key; ResourceBundle.getString throws
        // MissingResourceException when the key is absent, which aborts the report before anything
        // is written.
        columnHeaders[0] = locale_textes.getString( decodeString(-18091, -28710));
        columnHeaders[1] = locale_textes.getString( decodeString(-18081, 5000));
        columnHeaders[2] = locale_textes.getString( decodeString(-18106, 28960));
        // Two more bundle texts are passed ahead of the column headers.
        formatter.writeHeader(locale_textes.getString( decodeString(-18096, 2331)),
                locale_textes.getString( decodeString(-18097, 11359)), columnHeaders);
        // sortBy is passed as buildSummary's bo_pid, so the value of that request parameter is
        // what both summary queries bind wherever they take the id.
        formatter.writeSummary(buildSummary(connection, sortBy, report_context.getLocale(), report_context.getCalendarFactory()));
        formatter.startTable();
        // Arguments line up by position: groupBy becomes userAttrU2, userAttrBS becomes userAttrD
        // and sortBy becomes userAttrBS in loadRows.
        List<GeneratorR215$RowDto> journal = loadRows(contextManager, connection, report_context.getUserId(), name_format, groupBy, userAttrBS, sortBy);
        // Names must be filled before writeRows, which reads each row's user through the DTO.
        fillUserNames(contextManager, journal, connection);
        // One array is reused for every row; writeRows overwrites all three slots before each
        // writeRow call.
        ReportCell[] columns = new ReportCell[columnHeaders.length];
        // The session's preferred time zone is used for the date cell, falling back to the JVM
        // default zone when the preference yields none.
        writeRows(journal, columns, contextManager, name_format, report_context.getSession().getPreferences().getTimeZone(TimeZone.getDefault()), connection);
        formatter.finish();
    }

    /**
     * Resolves names for all rows in one call rather than one lookup per row. Lists.transform
     * gives a view that maps each row to its user id, so process sees the ids in journal order,
     * duplicates included.
     */
    private void fillUserNames(ContextManager contextManager, List<GeneratorR215$RowDto> journal, Connection connection) {
        // The post-processor is built per call from the context manager and is not kept.
        ResultPostProcessor postProcessor = new ResultPostProcessor(contextManager);
        Map<String, String> userNames = postProcessor.process(Lists.transform(journal, new Function<GeneratorR215$RowDto, String>() {
            @Override
            public String apply(GeneratorR215$RowDto input) {
                return input.getUserId();
            }
        }), FailoverMode.RESULT_NOT_FOUND, connection);

        // A user id missing from the returned map gives null from Map.get, so that row's name is
        // set to null rather than left unchanged.
        for (GeneratorR215$RowDto rowDto : journal) {
            GeneratorR215$RowDto.setUserName(rowDto, (String) userNames.get(rowDto.getUserId()));
        }

    }

    /**
     * Runs the row query and maps each result row through createRowComparator. buildNameLabel
     * receives userAttrU2 as its sort_by and userAttrD as its group_by, and userAttrBS is the
     * single bound string parameter.
     */
    List<GeneratorR215$RowDto> loadRows(ContextManager contextManager, Connection connection, String boId, NameFormat nameFormat, String userAttrU2, String userAttrD, String userAttrBS) {
        return QueryRunner.queryForList( decodeString(-18102, -4342), connection, buildNameLabel(nameFormat, userAttrU2, userAttrD, contextManager, connection, boId), createRowComparator(), ParameterBuilder.ofString(userAttrBS));
    }

    /**
     * Returns five label/value pairs: column 0 holds localized labels, column 1 the values read
     * from two queries. Values stay null when the first query returns no row, because only the
     * value slots of the last row get a fallback then.
     */
    private final String[][] buildSummary(Connection connection, String bo_pid, Locale locale, CalendarFactory calendar_factory) throws SQLException {
        // Five rows of two strings; row order here is the order the summary is shown.
        String a[][] = new String[5][2];
        a[0][0] = LocaleMessages.getMessagesFor( decodeString(-18094, -30969), locale);
        a[1][0] = LocaleMessages.getMessagesFor( decodeString(-18089, 10588), locale);
        a[2][0] = LocaleMessages.getMessagesFor( decodeString(-18084, 17797), locale);
        a[3][0] = LocaleMessages.getMessagesFor( decodeString(-18098, -18533), locale);
        a[4][0] = LocaleMessages.getMessagesFor( decodeString(-18082, 15048), locale);
        // The first statement takes five parameters: the id at positions 1 and 4 and three
        // ChargeType values in between.
        PreparedStatement pp = connection.prepareStatement( decodeString(-18104, 15975));
        try {
            pp.setString(1, bo_pid);
            // ChargeType values are bound by ordinal, so reordering that enum changes what the
            // query matches.
            pp.setInt(2, ChargeType.CHARGED_PER_REGISTRATION.ordinal());
            pp.setInt(3, ChargeType.ONLINE_PAYMENT.ordinal());
            pp.setString(4, bo_pid);
            pp.setInt(5, ChargeType.USE_MODULE_SETTING.ordinal());
            ResultSet rs = pp.executeQuery();
            try {
                // Only the first result row is read; any further rows are ignored.
                if (rs.next()) {
                    a[0][1] = rs.getString(1);
                    String crsAccessMode = rs.getString(2);
                    // A null or whitespace-only access mode is replaced by the shared fallback
                    // text that this method also uses for the other missing values.
                    a[1][1] = (crsAccessMode == null || crsAccessMode.trim().length() == 0) ? decodeString(-18090, 3268) : crsAccessMode;
                    // Column 7 is parsed into a Module; when it is enabled, or its raw code equals
                    // the PAIRED code, the date range is replaced by the fallback text.
                    Module realizationMode = Module.parse(rs.getString(7));
                    if (realizationMode.isEnabled() || rs.getString(7).equals(Module.PAIRED.getCode())) {
                        a[2][1] = decodeString(-18090, 3268);
                    } else {
                        Timestamp minDate = rs.getTimestamp(3);
                        Timestamp maxDate = rs.getTimestamp(4);
                        // The range is shown only when neither timestamp is null, as two dates
                        // joined by a decoded separator; if either is null the fallback text is
                        // used.
                        if (!(EKPDate.isNull(minDate)) && !(EKPDate.isNull(maxDate))) {
                            if (EKPDate.isNull(minDate))
                                a[2][1] = EKPDate.showDate(minDate, false, locale, calendar_factory);
                            else if (EKPDate.isNull(maxDate))
                                a[2][1] = EKPDate.showDate(maxDate, false, locale, calendar_factory);
                            else
                                a[2][1] = EKPDate.showDate(minDate, false, locale, calendar_factory) + decodeString(-18088, -12045) + EKPDate.showDate(maxDate, false, locale, calendar_factory);
                        } else {
                            a[2][1] = decodeString(-18090, 3268);
                        }
                    }
                    // A zero amount in column 6 shows the fallback text instead of a price.
                    if (rs.getFloat(6) != 0) {
                        // English formatting with at least two fraction digits keeps the amount
                        // independent of the viewer's locale, e.g. 12.5 becomes "12.50" and 1234.5
                        // becomes "1,234.50".
                        NumberFormat numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
                        numberFormat.setMinimumFractionDigits(2);
                        // The charge label comes from the code in column 5, followed by a space
                        // and the formatted amount.
                        a[3][1] = ChargeKey.getLabel(new ChargeKey(rs.getString(5)), locale) + " " + numberFormat.format(rs.getFloat(6));
                    } else {
                        a[3][1] = decodeString(-18090, 3268);
                    }
                }
            } finally {
                // The result set is closed in finally so a read failure above does not leave it
                // open.
                rs.close();
            }
            // The first statement is closed before pp is reassigned; the outer finally then closes
            // whichever statement pp refers to, and closing an already closed JDBC statement has
            // no effect.
            pp.close();
            // The count query is a decoded prefix followed by the CourseStatus SQL fragment, with
            // one id parameter.
            pp = connection.prepareStatement( decodeString(-18103, -16120) + CourseStatus.toSqlFragment());
            pp.setString(1, bo_pid);
            ResultSet countRs = pp.executeQuery();
            try {
                // The first column of the first row is used as text; with no row the fallback text
                // is shown.
                if (countRs.next()) {
                    a[4][1] = countRs.getString(1);
                } else {
                    a[4][1] = decodeString(-18090, 3268);
                }
            } finally {
                countRs.close();
            }
        } finally {
            pp.close();
        }
        // Every label slot is set; value slots may be null as described above.
        return a;
    }

    /**
     * Writes one formatter row per DTO, grouping consecutive rows that share a boId. Groups form
     * only from adjacent rows, so the query's row order decides grouping: the same boId appearing
     * again later opens a second group.
     */
    private final void writeRows(List<GeneratorR215$RowDto> journal, ReportCell[] columns, ContextManager contextManager, NameFormat nameFormat, TimeZone timeZone, Connection connection) throws SQLException {
        // Starts null so the first row always opens a group.
        String bo_pid = null;
        String fuser;
        for (GeneratorR215$RowDto row : journal) {
            fuser = GeneratorR215$RowDto.getUser(row).getFuser();
            String u_lname = GeneratorR215$RowDto.getUser(row).getLastName();
            String u_fname = GeneratorR215$RowDto.getUser(row).getFirstName();
            String boId = GeneratorR215$RowDto.getBoId(row);
            // A change of boId closes the open group, unless no row has been written yet, and
            // starts a new one titled from the row.
            if (!boId.equals(bo_pid)) {
                if (!firstRow) formatter.endGroup();
                formatter.startGroup(GeneratorR215$RowDto.getGroupTitle(row));
                bo_pid = boId;
            }
            // The fuser value is prefixed to the formatted name unless it is null or equals a
            // decoded marker value.
            if (fuser != null && !fuser.equals( decodeString(-18093, 21929))) {
                columns[0] = CellFactory.text(fuser + " " + nameFormat.formatName(u_fname, u_lname));
            } else {
                columns[0] = CellFactory.text(nameFormat.formatName(u_fname, u_lname));
            }
            // The date cell is rendered in the time zone chosen by generate.
            columns[1] = CellFactory.date(GeneratorR215$RowDto.getDate(row), timeZone);
            // The third column is always written as empty text.
            columns[2] = CellFactory.text("");
            formatter.writeRow(columns);
            // Cleared after the first row so later group changes close the preceding group.
            firstRow = false;
        }
        // Closes the last open group after the loop.
        formatter.endGroup();
    }

    /**
     * Maps each result row by column position: 1 user id, 2 boId, 3 group title, 4 timestamp. The
     * row counter passed to mapRow is not used.
     */
    private RowMapper<GeneratorR215$RowDto> createRowComparator() {
        return new RowMapper<GeneratorR215$RowDto>() {
            @Override
            public GeneratorR215$RowDto mapRow(ResultSet rs, int executeCount) throws SQLException {
                GeneratorR215$RowDto row = new GeneratorR215$RowDto();
                GeneratorR215$RowDto.setUserId(row, rs.getString(1));
                GeneratorR215$RowDto.setBoId(row, rs.getString(2));
                GeneratorR215$RowDto.setGroupTitle(row, rs.getString(3));
                GeneratorR215$RowDto.setDate(row, rs.getTimestamp(4));
                return row;
            }
        };
    }

    /**
     * Assembles SQL text from decoded fragments, the grouping and sorting options, the user's
     * visibility filter and the name order preference. group_by is the only request value embedded
     * directly; the filter comes from the user returned by the context manager.
     */
    private static final String buildNameLabel(NameFormat name_format, String sort_by, String group_by, ContextManager context_mananger, Connection connection, String bo_pid) {
        // The value is concatenated into the SQL, so only plain column names are accepted
        if (group_by != null && !group_by.matches("[\\w.]+"))
            group_by = "";
        // sortString and byString each end up as either a wrapped column name or a single space,
        // so the fragments around them stay separated.
        String sortString = "";
        String byString = "";
        // A blank group_by, including one cleared by the pattern check, gives a single space;
        // "u.dept" passes the check and is wrapped in two decoded fragments, while "a;b" fails it
        // and becomes a space.
        if (!(Validate.isBlank(group_by)))
            sortString += decodeString(-18095, -22642) + (group_by) + decodeString(-18110, -26814);
        else
            sortString += " ";
        // byString is built only when sort_by is non-blank and differs from a decoded marker
        // value; the text it wraps is group_by.
        if (!(Validate.isBlank(sort_by)) && !sort_by.equals( decodeString(-18100, 7082)))
            byString += decodeString(-18112, 25048) + (group_by) + decodeString(-18110, -26814);
        else
            byString += " ";
        // The visibility filter belongs to the user looked up by bo_pid on this connection, for
        // the VISIBLE_USER object type.
        String user_fuser = context_mananger.getUser(bo_pid, connection).getVisibilityFilter(ObjectType.VISIBLE_USER);
        // Fragments are appended in a fixed order; the visibility filter is appended only when
        // non-blank, wrapped between two decoded fragments.
        StringBuilder buffer = new StringBuilder();
        buffer.append( decodeString( -18092, 10141))
                .append( decodeString( -18108, -18751))
                .append( decodeString( -18111, -17231))
                .append( decodeString( -18083, -1954))
                .append( decodeString( -18085, -6522))
                .append( "")
                .append( decodeString( -18110, -26814))
                .append( sortString)
                .append( byString)
                .append( decodeString( -18107, 23684))
                .append( CourseStatus.toSqlFragment())
                .append( (Validate.isBlank(user_fuser) ? "" : decodeString(-18087, 27016) + user_fuser + decodeString(-18101, -13939)));
        // The closing fragment depends on whether the name format shows the family name first.
        if (name_format.isShowFamilyNameFirst())
            buffer.append( decodeString( -18099, -9201));
        else
            buffer.append( decodeString( -18105, 20368));
        // Returned as text for loadRows to hand to QueryRunner together with the fixed decoded
        // query.
        return buffer.toString();
    }

    // Decodes the packed string table read by decodeString
    static {
        // Has 31 slots, matching stringCache; each decoded chunk takes the next slot.
        String[] table = new String[31];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // The first chunk's length comes from this constant; each later length is read from the
        // character that follows the previous chunk.
        char chunkLength = '\n';
        int pos = -1;
        // The key is constant within a pass and changes for the second pass.
        int key = 38;
        boolean secondPart = false;
        // Runs two passes over two data strings, leaving the loop only when the second pass
        // reaches its end.
        while (true) {
            // pos starts at -1 so the first chunk begins at index 0; in later chunks the increment
            // steps past the length character.
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles through seven values by position within the chunk, so index 7
                // uses the same mask as index 0.
                switch (index % 7) {
                    case 0:
                        mask = 81;
                        break;
                    case 1:
                        mask = 27;
                        break;
                    case 2:
                        mask = 188;
                        break;
                    case 3:
                        mask = 170;
                        break;
                    case 4:
                        mask = 166;
                        break;
                    case 5:
                        mask = 182;
                        break;
                    default:
                        mask = 51;
                        break;
                }
                // Each character is XORed with the pass key combined with the position mask;
                // applying the same XOR again would restore it.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning makes each table entry a canonical String instance.
            table[count++] = new String(chars).intern();
            // After skipping the chunk, pos points at the length character of the next chunk, if
            // there is one.
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // Reaching the end of the data in the second pass ends the loop; in the first pass the
            // state is reset below.
            if (secondPart) {
                break;
            }
            // Second pass: new data, a new first chunk length and a new key, with pos reset so the
            // first chunk again starts at index 0.
            data = "";
            dataLength = "".length();
            chunkLength = ',';
            pos = -1;
            key = 228;
            secondPart = true;
        }
        // The table and cache must both be assigned before the first decodeString call, which
        // comes right after.
        stringTable = table;
        stringCache = new String[31];
        // decodeString already works here because both arrays are assigned above.
        reportTitle = decodeString(-18086, -21596);
    }

    /**
     * Returns the decoded text for a slot derived from stringId, decoding it only on first request
     * and serving the cached interned String afterwards. key supplies two seed bytes; the same
     * stringId with a different key would still return whatever was cached first.
     */
    private static String decodeString(int stringId, int key) {
        // Slot index from the low 16 bits of stringId XOR a fixed constant; the result must be
        // below 31 or the array reads throw ArrayIndexOutOfBoundsException.
        int pos = (stringId ^ 0xffffb95c) & 0xffff;
        // Cache hits skip all decoding; the table entry is read only on the first miss.
        if (stringCache[pos] == null) {
            char buf[];
            int b, k;
            // toCharArray returns a new array, so decoding in place leaves stringTable unchanged.
            buf = stringTable[pos].toCharArray();
            int offset = 0;
            // pos2 holds the same slot as pos and is used only to store the result.
            int pos2 = pos;
            // The offset is chosen by the low byte of the still-encoded first character; the
            // switch lists 0 to 254 and default covers 255.
            switch (buf[0] & 0xff) {
                case 0:
                    offset = 222;
                    break;
                case 1:
                    offset = 227;
                    break;
                case 2:
                    offset = 247;
                    break;
                case 3:
                    offset = 48;
                    break;
                case 4:
                    offset = 15;
                    break;
                case 5:
                    offset = 17;
                    break;
                case 6:
                    offset = 90;
                    break;
                case 7:
                    offset = 194;
                    break;
                case 8:
                    offset = 172;
                    break;
                case 9:
                    offset = 207;
                    break;
                case 10:
                    offset = 206;
                    break;
                case 11:
                    offset = 6;
                    break;
                case 12:
                    offset = 46;
                    break;
                case 13:
                    offset = 168;
                    break;
                case 14:
                    offset = 58;
                    break;
                case 15:
                    offset = 173;
                    break;
                case 16:
                    offset = 162;
                    break;
                case 17:
                    offset = 184;
                    break;
                case 18:
                    offset = 88;
                    break;
                case 19:
                    offset = 120;
                    break;
                case 20:
                    offset = 232;
                    break;
                case 21:
                    offset = 187;
                    break;
                case 22:
                    offset = 23;
                    break;
                case 23:
                    offset = 148;
                    break;
                case 24:
                    offset = 63;
                    break;
                case 25:
                    offset = 150;
                    break;
                case 26:
                    offset = 208;
                    break;
                case 27:
                    offset = 54;
                    break;
                case 28:
                    offset = 106;
                    break;
                case 29:
                    offset = 8;
                    break;
                case 30:
                    offset = 191;
                    break;
                case 31:
                    offset = 231;
                    break;
                case 32:
                    offset = 218;
                    break;
                case 33:
                    offset = 138;
                    break;
                case 34:
                    offset = 254;
                    break;
                case 35:
                    offset = 253;
                    break;
                case 36:
                    offset = 249;
                    break;
                case 37:
                    offset = 196;
                    break;
                case 38:
                    offset = 176;
                    break;
                case 39:
                    offset = 107;
                    break;
                case 40:
                    offset = 62;
                    break;
                case 41:
                    offset = 67;
                    break;
                case 42:
                    offset = 52;
                    break;
                case 43:
                    offset = 5;
                    break;
                case 44:
                    offset = 178;
                    break;
                case 45:
                    offset = 204;
                    break;
                case 46:
                    offset = 66;
                    break;
                case 47:
                    offset = 192;
                    break;
                case 48:
                    offset = 242;
                    break;
                case 49:
                    offset = 30;
                    break;
                case 50:
                    offset = 111;
                    break;
                case 51:
                    offset = 101;
                    break;
                case 52:
                    offset = 230;
                    break;
                case 53:
                    offset = 153;
                    break;
                case 54:
                    offset = 220;
                    break;
                case 55:
                    offset = 81;
                    break;
                case 56:
                    offset = 53;
                    break;
                case 57:
                    offset = 42;
                    break;
                case 58:
                    offset = 198;
                    break;
                case 59:
                    offset = 201;
                    break;
                case 60:
                    offset = 83;
                    break;
                case 61:
                    offset = 13;
                    break;
                case 62:
                    offset = 0;
                    break;
                case 63:
                    offset = 61;
                    break;
                case 64:
                    offset = 41;
                    break;
                case 65:
                    offset = 122;
                    break;
                case 66:
                    offset = 32;
                    break;
                case 67:
                    offset = 124;
                    break;
                case 68:
                    offset = 151;
                    break;
                case 69:
                    offset = 109;
                    break;
                case 70:
                    offset = 86;
                    break;
                case 71:
                    offset = 131;
                    break;
                case 72:
                    offset = 211;
                    break;
                case 73:
                    offset = 72;
                    break;
                case 74:
                    offset = 11;
                    break;
                case 75:
                    offset = 92;
                    break;
                case 76:
                    offset = 64;
                    break;
                case 77:
                    offset = 161;
                    break;
                case 78:
                    offset = 50;
                    break;
                case 79:
                    offset = 219;
                    break;
                case 80:
                    offset = 98;
                    break;
                case 81:
                    offset = 94;
                    break;
                case 82:
                    offset = 190;
                    break;
                case 83:
                    offset = 38;
                    break;
                case 84:
                    offset = 2;
                    break;
                case 85:
                    offset = 44;
                    break;
                case 86:
                    offset = 10;
                    break;
                case 87:
                    offset = 144;
                    break;
                case 88:
                    offset = 69;
                    break;
                case 89:
                    offset = 238;
                    break;
                case 90:
                    offset = 121;
                    break;
                case 91:
                    offset = 4;
                    break;
                case 92:
                    offset = 43;
                    break;
                case 93:
                    offset = 100;
                    break;
                case 94:
                    offset = 123;
                    break;
                case 95:
                    offset = 209;
                    break;
                case 96:
                    offset = 77;
                    break;
                case 97:
                    offset = 7;
                    break;
                case 98:
                    offset = 117;
                    break;
                case 99:
                    offset = 47;
                    break;
                case 100:
                    offset = 118;
                    break;
                case 101:
                    offset = 82;
                    break;
                case 102:
                    offset = 65;
                    break;
                case 103:
                    offset = 166;
                    break;
                case 104:
                    offset = 3;
                    break;
                case 105:
                    offset = 56;
                    break;
                case 106:
                    offset = 110;
                    break;
                case 107:
                    offset = 165;
                    break;
                case 108:
                    offset = 12;
                    break;
                case 109:
                    offset = 73;
                    break;
                case 110:
                    offset = 132;
                    break;
                case 111:
                    offset = 71;
                    break;
                case 112:
                    offset = 93;
                    break;
                case 113:
                    offset = 155;
                    break;
                case 114:
                    offset = 130;
                    break;
                case 115:
                    offset = 133;
                    break;
                case 116:
                    offset = 25;
                    break;
                case 117:
                    offset = 214;
                    break;
                case 118:
                    offset = 28;
                    break;
                case 119:
                    offset = 181;
                    break;
                case 120:
                    offset = 154;
                    break;
                case 121:
                    offset = 75;
                    break;
                case 122:
                    offset = 157;
                    break;
                case 123:
                    offset = 177;
                    break;
                case 124:
                    offset = 252;
                    break;
                case 125:
                    offset = 169;
                    break;
                case 126:
                    offset = 185;
                    break;
                case 127:
                    offset = 234;
                    break;
                case 128:
                    offset = 152;
                    break;
                case 129:
                    offset = 213;
                    break;
                case 130:
                    offset = 85;
                    break;
                case 131:
                    offset = 145;
                    break;
                case 132:
                    offset = 233;
                    break;
                case 133:
                    offset = 142;
                    break;
                case 134:
                    offset = 51;
                    break;
                case 135:
                    offset = 70;
                    break;
                case 136:
                    offset = 195;
                    break;
                case 137:
                    offset = 240;
                    break;
                case 138:
                    offset = 20;
                    break;
                case 139:
                    offset = 114;
                    break;
                case 140:
                    offset = 45;
                    break;
                case 141:
                    offset = 186;
                    break;
                case 142:
                    offset = 215;
                    break;
                case 143:
                    offset = 78;
                    break;
                case 144:
                    offset = 104;
                    break;
                case 145:
                    offset = 140;
                    break;
                case 146:
                    offset = 246;
                    break;
                case 147:
                    offset = 84;
                    break;
                case 148:
                    offset = 136;
                    break;
                case 149:
                    offset = 79;
                    break;
                case 150:
                    offset = 87;
                    break;
                case 151:
                    offset = 223;
                    break;
                case 152:
                    offset = 96;
                    break;
                case 153:
                    offset = 137;
                    break;
                case 154:
                    offset = 167;
                    break;
                case 155:
                    offset = 179;
                    break;
                case 156:
                    offset = 31;
                    break;
                case 157:
                    offset = 250;
                    break;
                case 158:
                    offset = 224;
                    break;
                case 159:
                    offset = 1;
                    break;
                case 160:
                    offset = 34;
                    break;
                case 161:
                    offset = 33;
                    break;
                case 162:
                    offset = 97;
                    break;
                case 163:
                    offset = 248;
                    break;
                case 164:
                    offset = 175;
                    break;
                case 165:
                    offset = 149;
                    break;
                case 166:
                    offset = 226;
                    break;
                case 167:
                    offset = 200;
                    break;
                case 168:
                    offset = 99;
                    break;
                case 169:
                    offset = 68;
                    break;
                case 170:
                    offset = 212;
                    break;
                case 171:
                    offset = 182;
                    break;
                case 172:
                    offset = 189;
                    break;
                case 173:
                    offset = 126;
                    break;
                case 174:
                    offset = 183;
                    break;
                case 175:
                    offset = 199;
                    break;
                case 176:
                    offset = 9;
                    break;
                case 177:
                    offset = 39;
                    break;
                case 178:
                    offset = 125;
                    break;
                case 179:
                    offset = 24;
                    break;
                case 180:
                    offset = 239;
                    break;
                case 181:
                    offset = 134;
                    break;
                case 182:
                    offset = 143;
                    break;
                case 183:
                    offset = 74;
                    break;
                case 184:
                    offset = 221;
                    break;
                case 185:
                    offset = 57;
                    break;
                case 186:
                    offset = 163;
                    break;
                case 187:
                    offset = 237;
                    break;
                case 188:
                    offset = 228;
                    break;
                case 189:
                    offset = 27;
                    break;
                case 190:
                    offset = 225;
                    break;
                case 191:
                    offset = 236;
                    break;
                case 192:
                    offset = 160;
                    break;
                case 193:
                    offset = 251;
                    break;
                case 194:
                    offset = 115;
                    break;
                case 195:
                    offset = 119;
                    break;
                case 196:
                    offset = 113;
                    break;
                case 197:
                    offset = 49;
                    break;
                case 198:
                    offset = 135;
                    break;
                case 199:
                    offset = 108;
                    break;
                case 200:
                    offset = 89;
                    break;
                case 201:
                    offset = 112;
                    break;
                case 202:
                    offset = 147;
                    break;
                case 203:
                    offset = 174;
                    break;
                case 204:
                    offset = 59;
                    break;
                case 205:
                    offset = 128;
                    break;
                case 206:
                    offset = 102;
                    break;
                case 207:
                    offset = 14;
                    break;
                case 208:
                    offset = 216;
                    break;
                case 209:
                    offset = 188;
                    break;
                case 210:
                    offset = 164;
                    break;
                case 211:
                    offset = 36;
                    break;
                case 212:
                    offset = 193;
                    break;
                case 213:
                    offset = 18;
                    break;
                case 214:
                    offset = 21;
                    break;
                case 215:
                    offset = 170;
                    break;
                case 216:
                    offset = 197;
                    break;
                case 217:
                    offset = 103;
                    break;
                case 218:
                    offset = 180;
                    break;
                case 219:
                    offset = 29;
                    break;
                case 220:
                    offset = 80;
                    break;
                case 221:
                    offset = 210;
                    break;
                case 222:
                    offset = 159;
                    break;
                case 223:
                    offset = 244;
                    break;
                case 224:
                    offset = 105;
                    break;
                case 225:
                    offset = 60;
                    break;
                case 226:
                    offset = 116;
                    break;
                case 227:
                    offset = 245;
                    break;
                case 228:
                    offset = 217;
                    break;
                case 229:
                    offset = 95;
                    break;
                case 230:
                    offset = 255;
                    break;
                case 231:
                    offset = 76;
                    break;
                case 232:
                    offset = 202;
                    break;
                case 233:
                    offset = 158;
                    break;
                case 234:
                    offset = 55;
                    break;
                case 235:
                    offset = 40;
                    break;
                case 236:
                    offset = 156;
                    break;
                case 237:
                    offset = 205;
                    break;
                case 238:
                    offset = 22;
                    break;
                case 239:
                    offset = 16;
                    break;
                case 240:
                    offset = 243;
                    break;
                case 241:
                    offset = 19;
                    break;
                case 242:
                    offset = 235;
                    break;
                case 243:
                    offset = 91;
                    break;
                case 244:
                    offset = 129;
                    break;
                case 245:
                    offset = 127;
                    break;
                case 246:
                    offset = 241;
                    break;
                case 247:
                    offset = 141;
                    break;
                case 248:
                    offset = 26;
                    break;
                case 249:
                    offset = 229;
                    break;
                case 250:
                    offset = 35;
                    break;
                case 251:
                    offset = 171;
                    break;
                case 252:
                    offset = 37;
                    break;
                case 253:
                    offset = 139;
                    break;
                case 254:
                    offset = 203;
                    break;
                default:
                    offset = 146;
                    break;
            }
            // b is the low byte of key minus the offset, wrapped into 0..255; e.g. low byte 10
            // with offset 30 gives -20, then 236.
            b = (key & 0xff) - offset;
            if (b < 0) b = b + 256;
            // k is bits 8 to 15 of key minus the offset, wrapped the same way; masking with 0xffff
            // first keeps negative keys usable, e.g. key -1 gives 255 for both bytes.
            k = ((key & 0xffff) >>> 8) - offset;
            if (k < 0) k = k + 256;
            int i = 0;
            // Even positions use b and odd positions use k, so the two seeds evolve independently;
            // the first character is decoded too.
            do {
                if (i % 2 == 0) {
                    buf[i] = (char) (buf[i] ^ b);
                    // The seed is rotated right by three bits within eight and mixed with the
                    // just-decoded character, so each output depends on everything before it at
                    // the same parity; e.g. seed 1 rotates to 32.
                    b = (((b >>> 3) | (b << 5)) ^ buf[i]);
                    // Masking keeps the seed in 0..255 after the shift and XOR.
                    b = b & 0xff;
                } else {
                    buf[i] = (char) (buf[i] ^ k);
                    k = (((k >>> 3) | (k << 5)) ^ buf[i]);
                    k = k & 0xff;
                }
                ++i;
            } while (i < buf.length);
            // The decoded text is interned and cached so repeated ids return the same instance.
            stringCache[pos2] = (new String(buf)).intern();
        }
        // Served from the cache on both the first and later calls.
        return stringCache[pos];
    }
}
