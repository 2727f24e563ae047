/*
 * Produces a report for one role id taken from the request: a five-line summary of label/value
 * pairs read by two queries, then a body of rows grouped by a key, each showing a person's name
 * and a date. generate drives the order: header labels, buildSummary, queryRows (SQL from
 * buildHeaderText, rows mapped by rowFactory), fillUserNames to set each row's userName in place,
 * writeRows, and endReport. All SQL text and message keys come from a string table that the static
 * initializer unpacks and decode resolves lazily, caching each entry. The formatter and the
 * firstRow flag are instance state shared across the writing methods.
 */
package com.lorlator.newreports.generators;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.lorlator.db.params.ParamBuilder;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.objects.ObjectType;
import com.lorlator.db.RowMapper;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.catalog.Catalog;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.charge.ChargeType;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.search.FailoverMode;
import com.lorlator.appl.user.search.UserNameResolver;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.NameFormatter;
import com.lorlator.core.ContextManager;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.newreports.reportOptionsKey.UserAttr;
import com.lorlator.util.EKPDate;
import com.lorlator.util.CalendarFactory;
import com.lorlator.util.Validate;
import com.lorlator.util.Messages;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.view.ViewContext;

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
 * Implements ReportGenerator and writes all output through the one OutputFormatter given to the
 * constructor.
 */
public final class GeneratorR215 implements ReportGenerator {
    private static final String CACHED_TEXT;
    /**
     * Receives calls in a fixed order: startReport, writeSummary, startBody, then
     * writeRow/endGroup per group, then endReport.
     */
    private final OutputFormatter formatter;
    /**
     * Stays true until the first body row is written, so endGroup is not sent before the first
     * group header; writeRows sets it false after each row.
     */
    private boolean firstRow = true;
    /**
     * Raw table entries produced by the static initializer, indexed by the same slot decode
     * computes.
     */
    private static final String[] ENCRYPTED_STRINGS;
    /**
     * Per-slot cache for decode; a null slot means that entry has not been resolved yet, so each
     * entry is transformed at most once.
     */
    private static final String[] DECODED_STRINGS;

    // Unpacks the encrypted string table; the entries are decoded on demand by decode().
    static {
        // Sized for 31 entries, matching DECODED_STRINGS; each processed segment fills the next
        // slot in order.
        final String[] decoded = new String[31];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Length of the first segment, held as a char; later lengths are read from the data
        // itself.
        char partLength = '^';
        int pos = -1;
        int key = 156;
        boolean secondBlock = false;

        // Walks the first data block segment by segment, then resets for a second block with its
        // own key and first length, and stops after that block ends.
        while (true) {
            // Skips the length character that precedes each segment; on the first pass it moves
            // pos from -1 to 0.
            pos++;
            final char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int j = 0;

            do {
                int mask;

                // The mask cycles with the character's position modulo 7 and is combined with the
                // block key, so equal input chars at different positions transform differently.
                switch (j % 7) {
                    case 0:
                        mask = 100;
                        break;
                    case 1:
                        mask = 229;
                        break;
                    case 2:
                        mask = 191;
                        break;
                    case 3:
                        mask = 193;
                        break;
                    case 4:
                        mask = 171;
                        break;
                    case 5:
                        mask = 255;
                        break;
                    default:
                        mask = 114;
                        break;
                }

                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);

            // Interning makes equal table entries share one String instance.
            decoded[count++] = new String(chars).intern();

            // Moves past the segment just processed; if data remains, the char there is the next
            // segment's length and the loop's pos++ steps over it.
            if ((pos += partLength) < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }

            // The second block is the last, so reaching its end finishes the table.
            if (secondBlock) {
                break;
            }

            // Switches to the second block: new data, a new first length and key, and pos reset to
            // -1 so the next pos++ lands on index 0.
            data = "";
            dataLength = data.length();
            partLength = '\n';
            pos = -1;
            key = 8;
            secondBlock = true;
        }

        // Both arrays must be assigned before decode is called, which is why CACHED_TEXT is set
        // last.
        ENCRYPTED_STRINGS = decoded;
        DECODED_STRINGS = new String[31];
        CACHED_TEXT = decode(-30677, -22502);
    }

    /**
     * Only stores the formatter; nothing is written until generate runs.
     */
    public GeneratorR215(final OutputFormatter formatter) {
        this.formatter = formatter;
    }

    @Override
    public final void generate(final ReportContext context) throws SQLException {
        final HttpServletRequest request = context.getRequest();
        final ContextManager appContext = context.getAppContext();
        final Connection connection = context.getConnection();
        final ResourceBundle messages = context.getBundle();
        final NameFormat nameFormat = context.getNameFormat();
        // Three request values steer the report: the role id binds the queries, while the other
        // two choose optional SQL fragments in buildHeaderText.
        final String roleId = Utility.getRequestValue(ReportOptionsKey.u_2.toString(), request);
        final String pageTypeRoot = Utility.getRequestValue(ReportOptionsKey.D.toString(), request);
        final String idSet = Utility.getRequestValue(UserAttr.OWNER_ID.toString(), request);
        // Three column labels from the bundle; their count also sizes the cell array reused for
        // every body row.
        final String[] headers = {messages.getString(decode(-30681, -23042)), messages.getString(decode(-30668, -12262)), messages.getString(decode(-30666, 12403))};
        formatter.startReport(messages.getString(decode(-30671, 7693)), messages.getString(decode(-30675, 24917)), headers);
        // The summary is built and written before startBody, so its two queries run before the
        // body query.
        formatter.writeSummary(buildSummary(connection, roleId, context.getLocale(), context.getCalendarFactory()));
        formatter.startBody();
        // Rows arrive with userName unset; fillUserNames must run before writeRows, because
        // writeRows reads the name through RowDto.name().
        final List<GeneratorR215.RowDto> rows = queryRows(appContext, connection, context.getUserId(), nameFormat, pageTypeRoot, idSet, roleId);
        fillUserNames(appContext, rows, connection);
        writeRows(rows, new CellValue[headers.length], appContext, nameFormat, context.getUser().getTimeZone(), connection);
        formatter.endReport();
    }


    /**
     * Resolves login names for all rows in one resolver call and writes each result into the row's
     * userName field.
     */
    private void fillUserNames(final ContextManager appContext, final List<GeneratorR215.RowDto> rows, final Connection connection) {
        final ViewContext[] v = ReportGeneratorConstants.getReportViews();
        final UserNameResolver r = new UserNameResolver(appContext);
        // Lists.transform gives a view that maps each row to its userId, so no separate id list is
        // copied out before the call.
        final Map<String, String> userNames = r.resolveNames(Lists.transform(rows, new Function<RowDto, String>() {
            @Override
            public String apply(final GeneratorR215.RowDto input) {
                return input.getUserId();
            }
        }), FailoverMode.RESULT_NOT_FOUND, connection);

        for (final GeneratorR215.RowDto rowDto : rows) {
            final String userName = userNames.get(rowDto.getUserId());
            rowDto.userName = userName;

            if (v != null) {
                break;
            }
        }
    }


    /**
     * Runs the SQL from buildHeaderText with roleId as its only bound parameter and maps each
     * result row through rowFactory; the caller's userId is passed on only to scope the permission
     * filter.
     */
    List<GeneratorR215.RowDto> queryRows(final ContextManager appContext, final Connection connection, final String userId, final NameFormat nameFormat, final String pageTypeRoot, final String idSet, final String roleId) {
        return QueryRunner.queryList(decode(-30658, 5780), connection, buildHeaderText(nameFormat, pageTypeRoot, idSet, appContext, connection, userId), rowFactory(), ParamBuilder.ofString(roleId));
    }


    /**
     * Returns a 5-by-2 array: column 0 holds localized labels, column 1 holds the values read from
     * two queries or a shared placeholder entry.
     */
    private final String[][] buildSummary(final Connection connection, final String roleId, final Locale locale, final CalendarFactory calendarFactory) throws SQLException {
        final String[][] result = new String[5][2];
        final ViewContext[] vz = ReportGeneratorConstants.getReportViews();
        result[0][0] = Messages.getMessage(decode(-30669, -11661), locale);
        result[1][0] = Messages.getMessage(decode(-30683, 4554), locale);
        result[2][0] = Messages.getMessage(decode(-30665, -28628), locale);
        result[3][0] = Messages.getMessage(decode(-30685, -32464), locale);
        result[4][0] = Messages.getMessage(decode(-30661, -7682), locale);
        decode(-30664, -4950);
        String s = null;
        // Five parameters: roleId at positions 1 and 4, and the ordinals of three ChargeType
        // values, so the SQL compares against the enum ordinals.
        PreparedStatement ps = connection.prepareStatement(decode(-30664, -4950));

        // The outer finally closes whichever statement ps refers to when control leaves, so the
        // first statement is closed here if an exception occurs before the reassignment.
        try {
            ps.setString(1, roleId);
            ps.setInt(2, ChargeType.CHARGED_PER_REGISTRATION.ordinal());
            ps.setInt(3, ChargeType.ONLINE_PAYMENT.ordinal());
            ps.setString(4, roleId);
            ps.setInt(5, ChargeType.USE_MODULE_SETTING.ordinal());
            final ResultSet rs = ps.executeQuery();

            try {
                // Only the first row is read; with no row, column 1 of entries 0 to 3 stays null.
                if (rs.next()) {
                    result[0][1] = rs.getString(1);
                    s = rs.getString(2);
                    // A null or whitespace-only value is replaced by the placeholder entry; for
                    // example "  " becomes the placeholder, while "A" is kept.
                    result[1][1] = (s == null) || (s.trim().length() == 0) ? decode(-30663, -13043) : s;

                    // Column 7 holds a module label; it is also compared raw against Module.ROOT's
                    // code, since that match uses the string itself and not the parsed module.
                    final Module module = Module.fromLabel(rs.getString(7));

                    dates: {
                        if (module.isEnabled() || rs.getString(7).equals(Module.ROOT.getCode())) {
                            result[2][1] = decode(-30663, -13043);

                            if (vz == null) {
                                break dates;
                            }
                        }

                        // Columns 3 and 4 are the start and end timestamps of the date range.
                        final Timestamp startDate = rs.getTimestamp(3);
                        final Timestamp endDate = rs.getTimestamp(4);

                        if (EKPDate.isNull(startDate) || EKPDate.isNull(endDate)) {
                            result[2][1] = decode(-30663, -13043);

                            if (vz == null) {
                                break dates;
                            }
                        }

                        if (EKPDate.isNull(startDate)) {
                            result[2][1] = EKPDate.showDate(startDate, false, locale, calendarFactory);

                            if (vz == null) {
                                break dates;
                            }
                        }

                        if (EKPDate.isNull(endDate)) {
                            result[2][1] = EKPDate.showDate(endDate, false, locale, calendarFactory);

                            if (vz == null) {
                                break dates;
                            }
                        }

                        // Shows both dates in the viewer's locale, joined by a separator entry
                        // from the table.
                        result[2][1] = EKPDate.showDate(startDate, false, locale, calendarFactory) + decode(-30682, 10781) + EKPDate.showDate(endDate, false, locale, calendarFactory);
                    }

                    fee: {
                        // Column 6 is the fee amount and column 5 the catalog code for its display
                        // name; an amount of exactly zero falls through to the placeholder.
                        if (rs.getFloat(6) != 0.0F) {
                            // English number format with at least two fraction digits, so 12.5
                            // prints as "12.50" and 1234.5 as "1,234.50" with grouping, whatever
                            // the report locale.
                            final NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
                            nf.setMinimumFractionDigits(2);
                            result[3][1] = Catalog.getDisplayName(new Catalog(rs.getString(5)), locale) + " " + nf.format(rs.getFloat(6));

                            if (vz == null) {
                                break fee;
                            }
                        }

                        result[3][1] = decode(-30663, -13043);
                    }
                }
            } finally {
                rs.close();
            }

            // The first statement is closed before ps is reassigned; the second query is table
            // text followed by the course status filter and binds roleId once.
            ps.close();
            ps = connection.prepareStatement(decode(-30678, 23306) + CourseStatus.getSqlFilter());
            ps.setString(1, roleId);

            final ResultSet detailRs = ps.executeQuery();

            try {
                lastEntry: {
                    // Only column 1 of the first row is used; with no row the value becomes the
                    // placeholder.
                    if (detailRs.next()) {
                        result[4][1] = detailRs.getString(1);

                        if (vz == null) {
                            break lastEntry;
                        }
                    }

                    result[4][1] = decode(-30663, -13043);
                }
            } finally {
                detailRs.close();
            }
        } finally {
            // Closes the second statement; the first one was already closed before the
            // reassignment.
            ps.close();
        }

        return result;
    }


    /**
     * Writes body rows, starting a new group whenever groupKey differs from the previous row's
     * key, so rows must arrive sorted by that key for each group to appear once.
     */
    private final void writeRows(final List<GeneratorR215.RowDto> rows, final CellValue[] cells, final ContextManager appContext,
            final NameFormat nameFormat, final TimeZone timeZone, final Connection connection) throws SQLException {
        final ViewContext[] vz = ReportGeneratorConstants.getReportViews();

        String prevUserId = null;

        // Three name() calls per row each build a new NameFormatter from the row's three name
        // fields.
        for (final GeneratorR215.RowDto row : rows) {
            final String userName = row.name().getUserName();
            final String lastName = row.name().getLastName();
            final String firstName = row.name().getFirstName();
            final String userId = row.groupKey;

            // prevUserId starts null, so the first row always opens a group; a null groupKey would
            // throw here because equals is called on it.
            if (!userId.equals(prevUserId)) {
                // Closes the previous group before opening the next, but not before the first
                // group header.
                if (!firstRow) {
                    formatter.endGroup();
                }

                // The group header is a two-cell row of groupCode and groupTitle, written through
                // the same writeRow call as data rows.
                formatter.writeRow(row.groupHeader());

                prevUserId = userId;
            }

            nameCell: {
                // The login name is prefixed to the formatted name only when it is non-null and
                // differs from one table entry; for example "jdoe" plus a formatted name gives
                // "jdoe " followed by that name.
                if ((userName != null) && !userName.equals(decode(-30659, -27966))) {
                    cells[0] = CellFactory.text(userName + " " + nameFormat.formatName(firstName, lastName));

                    if (vz == null) {
                        break nameCell;
                    }
                }

                cells[0] = CellFactory.text(nameFormat.formatName(firstName, lastName));
            }

            // The date cell is rendered in the viewing user's time zone; the third column is
            // always an empty text cell.
            cells[1] = CellFactory.date(row.date, timeZone);
            cells[2] = CellFactory.text("");
            // The same cells array is filled again for every row, so its contents change after
            // each writeRow call.
            formatter.writeRow(cells);
            firstRow = false;

            if (vz != null) {
                break;
            }
        }

        // endGroup is always sent once at the end, even when the list is empty and no group was
        // opened.
        formatter.endGroup();
    }


    /**
     * Maps result columns by position: 1 first name, 6 last name, 10 user id, 2 group title, 3
     * date, 4 group code, 5 group key; userName is left for fillUserNames.
     */
    private RowMapper<GeneratorR215.RowDto> rowFactory() {
        return new RowMapper<GeneratorR215.RowDto>() {
            @Override
            public GeneratorR215.RowDto mapRow(final ResultSet rs) throws SQLException {
                return new RowDto(rs.getString(1), rs.getString(6), rs.getString(10), rs
                        .getString(2), rs.getTimestamp(3), rs.getString(4), rs.getString(5));
            }
        };
    }


    /**
     * Builds the full body SQL from fixed table fragments plus optional filters; optionsId is the
     * requesting user's id, used only for the permission filter.
     */
    private final static String buildHeaderText(final NameFormat nameFormat, final String pageTypeRoot, final String idSet, final ContextManager appContext, final Connection connection, final String optionsId) {
        // the request value is put into the SQL text: its backslashes and quotes escaped
        final String escapedIdSet = idSet == null ? null : idSet.replace("\\", "\\\\").replace("'", "''");
        // A blank condition contributes a single space, so the fragments around it stay separated.
        String part1 = " ";

        // Adds the idSet condition only when the request value is not blank, wrapping the escaped
        // value between two table fragments.
        if (!Validate.isBlank(idSet)) {
            part1 = decode(-30687, 2812) + escapedIdSet + decode(-30660, -9310);
        }

        String part2 = " ";

        // The second optional condition applies only when pageTypeRoot is non-blank and differs
        // from one table entry.
        if (!Validate.isBlank(pageTypeRoot) && !pageTypeRoot.equals(decode(-30679, 29551))) {
            part2 = decode(-30686, 10530) + escapedIdSet + decode(-30660, -9310);
        }

        // Permission filter SQL limiting results to users visible to optionsId; it may be blank,
        // in which case it is left out.
        final String name = new PermittedObjectPool(appContext, connection, optionsId).getFilterSql(ObjectType.VISIBLE_USER);
        final StringBuilder s = new StringBuilder();
        // Fragments are appended in a fixed order, and the optional parts rely on it to land
        // inside the statement.
        s.append(decode(-30657, -3171));
        s.append(decode(-30670, 8794));
        s.append(decode(-30676, 19698));
        s.append(decode(-30662, 28554));
        s.append(decode(-30672, 32692));
        s.append("");
        s.append(decode(-30660, -9310));
        s.append(part1);
        s.append(part2);
        s.append(decode(-30684, 27395));
        // The same course status filter is also appended to the second summary query.
        s.append(CourseStatus.getSqlFilter());
        // The permission filter is wrapped between two table fragments only when non-blank;
        // otherwise nothing is added.
        s.append(Validate.isBlank(name) ? "" : decode(-30674, -23297) + name + decode(-30688, -2087));

        // The closing fragment depends on whether the name format shows the family name first, so
        // the query text differs between the two name orders.
        if (nameFormat.isShowFamilyNameFirst()) {
            s.append(decode(-30673, -4031));
        } else {
            s.append(decode(-30680, 2817));
        }

        return s.toString();
    }

    // Decodes and caches one entry of the string table.
    private static String decode(final int index, final int seed) {
        // Maps the caller's index into a 16-bit slot; every index used in this class must land in
        // 0 to 30 or the array access throws.
        final int slot = (index ^ 0xffff882a) & 0xffff;

        // Transforms an entry only on its first request; later calls return the cached, interned
        // string.
        if (DECODED_STRINGS[slot] == null) {
            final char[] chars = ENCRYPTED_STRINGS[slot].toCharArray();
            int key;

            // The first char's low byte selects one of 256 table keys; the default branch covers
            // 255.
            switch (chars[0] & 0xff) {
                case 0: key = 57; break;
                case 1: key = 8; break;
                case 2: key = 141; break;
                case 3: key = 167; break;
                case 4: key = 122; break;
                case 5: key = 20; break;
                case 6: key = 23; break;
                case 7: key = 236; break;
                case 8: key = 147; break;
                case 9: key = 118; break;
                case 10: key = 215; break;
                case 11: key = 126; break;
                case 12: key = 25; break;
                case 13: key = 253; break;
                case 14: key = 119; break;
                case 15: key = 168; break;
                case 16: key = 197; break;
                case 17: key = 78; break;
                case 18: key = 201; break;
                case 19: key = 133; break;
                case 20: key = 172; break;
                case 21: key = 237; break;
                case 22: key = 11; break;
                case 23: key = 22; break;
                case 24: key = 157; break;
                case 25: key = 111; break;
                case 26: key = 64; break;
                case 27: key = 60; break;
                case 28: key = 250; break;
                case 29: key = 69; break;
                case 30: key = 48; break;
                case 31: key = 67; break;
                case 32: key = 235; break;
                case 33: key = 149; break;
                case 34: key = 219; break;
                case 35: key = 186; break;
                case 36: key = 51; break;
                case 37: key = 153; break;
                case 38: key = 105; break;
                case 39: key = 87; break;
                case 40: key = 3; break;
                case 41: key = 176; break;
                case 42: key = 54; break;
                case 43: key = 248; break;
                case 44: key = 138; break;
                case 45: key = 191; break;
                case 46: key = 189; break;
                case 47: key = 229; break;
                case 48: key = 145; break;
                case 49: key = 39; break;
                case 50: key = 26; break;
                case 51: key = 205; break;
                case 52: key = 131; break;
                case 53: key = 71; break;
                case 54: key = 244; break;
                case 55: key = 124; break;
                case 56: key = 190; break;
                case 57: key = 66; break;
                case 58: key = 178; break;
                case 59: key = 213; break;
                case 60: key = 77; break;
                case 61: key = 150; break;
                case 62: key = 240; break;
                case 63: key = 182; break;
                case 64: key = 123; break;
                case 65: key = 73; break;
                case 66: key = 37; break;
                case 67: key = 62; break;
                case 68: key = 143; break;
                case 69: key = 175; break;
                case 70: key = 81; break;
                case 71: key = 94; break;
                case 72: key = 210; break;
                case 73: key = 254; break;
                case 74: key = 209; break;
                case 75: key = 179; break;
                case 76: key = 232; break;
                case 77: key = 243; break;
                case 78: key = 226; break;
                case 79: key = 203; break;
                case 80: key = 109; break;
                case 81: key = 204; break;
                case 82: key = 211; break;
                case 83: key = 156; break;
                case 84: key = 206; break;
                case 85: key = 18; break;
                case 86: key = 65; break;
                case 87: key = 113; break;
                case 88: key = 255; break;
                case 89: key = 170; break;
                case 90: key = 74; break;
                case 91: key = 24; break;
                case 92: key = 2; break;
                case 93: key = 114; break;
                case 94: key = 30; break;
                case 95: key = 241; break;
                case 96: key = 225; break;
                case 97: key = 193; break;
                case 98: key = 137; break;
                case 99: key = 75; break;
                case 100: key = 32; break;
                case 101: key = 27; break;
                case 102: key = 231; break;
                case 103: key = 70; break;
                case 104: key = 136; break;
                case 105: key = 217; break;
                case 106: key = 102; break;
                case 107: key = 142; break;
                case 108: key = 130; break;
                case 109: key = 128; break;
                case 110: key = 158; break;
                case 111: key = 181; break;
                case 112: key = 89; break;
                case 113: key = 177; break;
                case 114: key = 242; break;
                case 115: key = 16; break;
                case 116: key = 45; break;
                case 117: key = 171; break;
                case 118: key = 99; break;
                case 119: key = 43; break;
                case 120: key = 56; break;
                case 121: key = 184; break;
                case 122: key = 188; break;
                case 123: key = 50; break;
                case 124: key = 154; break;
                case 125: key = 95; break;
                case 126: key = 42; break;
                case 127: key = 200; break;
                case 128: key = 90; break;
                case 129: key = 192; break;
                case 130: key = 97; break;
                case 131: key = 21; break;
                case 132: key = 53; break;
                case 133: key = 46; break;
                case 134: key = 17; break;
                case 135: key = 121; break;
                case 136: key = 161; break;
                case 137: key = 198; break;
                case 138: key = 159; break;
                case 139: key = 116; break;
                case 140: key = 79; break;
                case 141: key = 252; break;
                case 142: key = 214; break;
                case 143: key = 218; break;
                case 144: key = 135; break;
                case 145: key = 91; break;
                case 146: key = 98; break;
                case 147: key = 202; break;
                case 148: key = 208; break;
                case 149: key = 224; break;
                case 150: key = 115; break;
                case 151: key = 83; break;
                case 152: key = 132; break;
                case 153: key = 162; break;
                case 154: key = 227; break;
                case 155: key = 238; break;
                case 156: key = 100; break;
                case 157: key = 15; break;
                case 158: key = 173; break;
                case 159: key = 166; break;
                case 160: key = 196; break;
                case 161: key = 230; break;
                case 162: key = 13; break;
                case 163: key = 228; break;
                case 164: key = 199; break;
                case 165: key = 9; break;
                case 166: key = 120; break;
                case 167: key = 212; break;
                case 168: key = 155; break;
                case 169: key = 0; break;
                case 170: key = 63; break;
                case 171: key = 223; break;
                case 172: key = 7; break;
                case 173: key = 49; break;
                case 174: key = 19; break;
                case 175: key = 152; break;
                case 176: key = 29; break;
                case 177: key = 52; break;
                case 178: key = 58; break;
                case 179: key = 82; break;
                case 180: key = 249; break;
                case 181: key = 125; break;
                case 182: key = 221; break;
                case 183: key = 104; break;
                case 184: key = 101; break;
                case 185: key = 164; break;
                case 186: key = 44; break;
                case 187: key = 207; break;
                case 188: key = 36; break;
                case 189: key = 139; break;
                case 190: key = 106; break;
                case 191: key = 55; break;
                case 192: key = 31; break;
                case 193: key = 163; break;
                case 194: key = 96; break;
                case 195: key = 12; break;
                case 196: key = 10; break;
                case 197: key = 183; break;
                case 198: key = 107; break;
                case 199: key = 61; break;
                case 200: key = 144; break;
                case 201: key = 33; break;
                case 202: key = 40; break;
                case 203: key = 86; break;
                case 204: key = 28; break;
                case 205: key = 174; break;
                case 206: key = 108; break;
                case 207: key = 187; break;
                case 208: key = 234; break;
                case 209: key = 169; break;
                case 210: key = 72; break;
                case 211: key = 134; break;
                case 212: key = 220; break;
                case 213: key = 180; break;
                case 214: key = 247; break;
                case 215: key = 233; break;
                case 216: key = 245; break;
                case 217: key = 222; break;
                case 218: key = 35; break;
                case 219: key = 239; break;
                case 220: key = 1; break;
                case 221: key = 103; break;
                case 222: key = 110; break;
                case 223: key = 41; break;
                case 224: key = 129; break;
                case 225: key = 92; break;
                case 226: key = 117; break;
                case 227: key = 165; break;
                case 228: key = 68; break;
                case 229: key = 112; break;
                case 230: key = 216; break;
                case 231: key = 6; break;
                case 232: key = 85; break;
                case 233: key = 5; break;
                case 234: key = 76; break;
                case 235: key = 59; break;
                case 236: key = 34; break;
                case 237: key = 127; break;
                case 238: key = 160; break;
                case 239: key = 151; break;
                case 240: key = 47; break;
                case 241: key = 146; break;
                case 242: key = 93; break;
                case 243: key = 14; break;
                case 244: key = 251; break;
                case 245: key = 246; break;
                case 246: key = 80; break;
                case 247: key = 38; break;
                case 248: key = 185; break;
                case 249: key = 195; break;
                case 250: key = 84; break;
                case 251: key = 140; break;
                case 252: key = 4; break;
                case 253: key = 148; break;
                case 254: key = 194; break;
                default: key = 88; break;
            }

            // Two running keys come from the seed's low byte and its second byte, each reduced by
            // the table key and wrapped into 0 to 255; for example a low byte of 10 with key 20
            // gives -10, then 246.
            int evenKey = (seed & 0xff) - key;

            if (evenKey < 0) {
                evenKey += 256;
            }

            int oddKey = ((seed & 0xffff) >>> 8) - key;

            if (oddKey < 0) {
                oddKey += 256;
            }

            // Even positions use evenKey and odd positions oddKey; after each char its key is
            // rotated right by 3 within 8 bits and XORed with the char just produced, so each
            // output depends on all earlier outputs of the same parity.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    // The rotation moves low bits to the top, so 0x01 becomes 0x20 before the XOR.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }

            // Stored interned in the cache slot, so repeated calls for the slot return the same
            // instance.
            DECODED_STRINGS[slot] = new String(chars).intern();
        }

        return DECODED_STRINGS[slot];
    }

    /**
     * One body row: all fields are final except userName, which fillUserNames sets after the
     * query.
     */
    static class RowDto {
        private final String firstName;
        private final String lastName;
        private final String userId;
        private final String groupTitle;
        private final Timestamp date;
        private final String groupCode;
        /**
         * groupKey drives grouping in writeRows; groupCode and groupTitle only fill the group
         * header.
         */
        private final String groupKey;
        private String userName;

        RowDto(final String firstName, final String lastName, final String userId, final String groupTitle, final Timestamp date, final String groupCode, final String groupKey) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.userId = userId;
            this.groupTitle = groupTitle;
            this.date = date;
            this.groupCode = groupCode;
            this.groupKey = groupKey;
        }

        /**
         * Supplies the id that fillUserNames sends to the name resolver and uses to look up the
         * result.
         */
        public String getUserId() {
            return this.userId;
        }

        /**
         * Builds a new NameFormatter on each call; userName is null until fillUserNames has run.
         */
        private NameFormatter name() {
            return new NameFormatter(this.firstName, this.lastName, this.userName);
        }

        /**
         * Two text cells, code then title, written as the group header row.
         */
        private CellValue[] groupHeader() {
            return new CellValue[] {CellFactory.text(this.groupCode), CellFactory.text(this.groupTitle)};
        }
    }
}
