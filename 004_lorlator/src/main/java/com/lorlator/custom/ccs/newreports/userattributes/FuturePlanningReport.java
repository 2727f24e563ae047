/*
 * Builds a report with one row for each selected user and planning key. Each row holds the user's
 * fixed details, eight user-attribute cells, and one cell for each custom column found by the
 * header query. generate reads the request options, prepares the attribute display values and
 * builds the headers, which also fills columnIndexes. It then loads the users and their planning
 * values and writes the title and rows through the formatter, calling finish even on failure. All
 * SQL text and resource keys come from decode, which reads the string table unpacked at class load
 * and caches each result in a shared static array.
 */
package com.lorlator.custom.ccs.newreports.userattributes;

import com.lorlator.db.params.QueryRunner;
import com.lorlator.appl.appraisal.RecordKind;
import com.lorlator.appl.appraisal.SectionType;
import com.lorlator.appl.report.wizard.criteria.UserAttr;
import com.lorlator.appl.permission.constants.PermissionConstants;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.ContextManager;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.util.EKPDate;
import org.apache.commons.lang3.ObjectUtils;
import com.lorlator.util.cell.CellValue;
import com.lorlator.util.cell.CellFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Generates the Future Planning report.
 */
public final class FuturePlanningReport implements ReportGenerator {

    /**
     * Per-position masks applied while unpacking the encoded string table.
     */
    private static final int[] PIECE_MASKS = {183, 82, 200, 4, 206, 60, 129};

    /**
     * Substitution table used to derive the decoding keys of a string.
     */
    private static final int[] SUBSTITUTION = {
        5, 7, 47, 114, 189, 133, 143, 214, 198, 211,
        16, 180, 253, 123, 1, 13, 49, 59, 125, 43,
        61, 108, 19, 65, 242, 188, 21, 235, 33, 208,
        82, 27, 102, 179, 131, 227, 182, 151, 212, 77,
        200, 228, 8, 194, 161, 84, 60, 221, 183, 169,
        220, 249, 119, 137, 50, 233, 139, 234, 17, 94,
        32, 44, 41, 226, 76, 248, 192, 148, 241, 150,
        187, 99, 69, 83, 20, 135, 56, 40, 206, 116,
        128, 181, 55, 36, 80, 202, 93, 205, 210, 146,
        89, 166, 51, 112, 246, 147, 153, 195, 73, 0,
        34, 229, 66, 178, 110, 113, 6, 191, 46, 223,
        222, 85, 35, 29, 171, 217, 96, 42, 132, 175,
        24, 62, 64, 165, 176, 156, 193, 121, 184, 26,
        67, 231, 124, 159, 250, 218, 140, 30, 240, 2,
        63, 53, 167, 196, 118, 78, 243, 236, 54, 158,
        155, 9, 255, 81, 28, 88, 68, 154, 213, 199,
        216, 115, 120, 45, 91, 174, 111, 185, 117, 230,
        122, 204, 4, 12, 101, 100, 160, 109, 87, 157,
        237, 247, 168, 90, 25, 103, 252, 144, 38, 98,
        225, 203, 201, 232, 58, 136, 238, 127, 173, 239,
        39, 219, 92, 215, 134, 31, 95, 48, 14, 71,
        190, 138, 130, 22, 11, 52, 209, 70, 162, 75,
        126, 145, 104, 79, 141, 86, 170, 149, 163, 224,
        251, 129, 72, 142, 10, 152, 177, 245, 106, 105,
        254, 164, 3, 15, 244, 23, 197, 57, 207, 97,
        37, 186, 172, 18, 107, 74
    };

    /**
     * Encoded strings, unpacked by the static initializer.
     */
    private static final String[] ENCODED_STRINGS;

    /**
     * Decoded strings, filled in on first use.
     */
    private static final String[] DECODED_STRINGS;

    static {
        // Both unpack calls fill one 66-slot array. The second starts at the count returned by the
        // first, so its pieces follow straight on. DECODED_STRINGS has the same length, so decode
        // uses one index for both arrays.
        final String[] encoded = new String[66];
        final int count = unpack(encoded, 0, "", '<', 143);
        unpack(encoded, count, "", '\r', 180);
        ENCODED_STRINGS = encoded;
        DECODED_STRINGS = new String[66];
    }

    /**
     * Receives the columns, title and rows in that order, and finish is called last by generate.
     */
    private final OutputFormatter formatter;

    // Set while the user attribute reports of this package run as a batch job; off otherwise.
    private static volatile boolean batchMode;

    /**
     * Package-level read of a static volatile flag, so every instance and thread sees the same
     * value; nothing in this class changes it.
     */
    static boolean isBatchMode() {
        return batchMode;
    }

    // Some columns are not included here because they are variable length.
    private static final int FIXED_COLUMN_COUNT = 17;
    /**
     * The fixed cells are indexes 0 to 16, so the offset is the last fixed index. Custom column
     * numbers start at 1, so with two custom keys numbered 1 and 2 the cells are 17 and 18, in an
     * array of 17 + 2 = 19.
     */
    private static final int ATTR_COLUMN_OFFSET = 16;

    /**
     * Mapping of custom-column key to column index in results
     * table.
     */
    private final Map<String, Integer> columnIndexes;

    /**
     * User attribute renderers.
     */
    private final UserAttr userAttr1 = new UserAttr(1, PermissionConstants.USER_ATTRIBUTE_1);
    /**
     * Each renderer is paired with its numbered permission constant. setupDisplayValues prepares
     * only the enabled ones, yet writeRows asks all eight for a cell.
     */
    private final UserAttr userAttr2 = new UserAttr(2, PermissionConstants.USER_ATTRIBUTE_2);
    private final UserAttr userAttr3 = new UserAttr(3, PermissionConstants.USER_ATTRIBUTE_3);
    private final UserAttr userAttr4 = new UserAttr(4, PermissionConstants.USER_ATTRIBUTE_4);
    private final UserAttr userAttr5 = new UserAttr(5, PermissionConstants.USER_ATTRIBUTE_5);
    private final UserAttr userAttr6 = new UserAttr(6, PermissionConstants.USER_ATTRIBUTE_6);
    private final UserAttr userAttr7 = new UserAttr(7, PermissionConstants.USER_ATTRIBUTE_7);
    private final UserAttr userAttr8 = new UserAttr(8, PermissionConstants.USER_ATTRIBUTE_8);

    /**
     * Constructs a new FuturePlanningReport.
     * @param formatter Report output formatter.
     */
    public FuturePlanningReport(final OutputFormatter formatter) {
        // Starts empty and is filled by loadHeaders, then read by writeRows to place each custom
        // value, so headers must be loaded before rows are written.
        this.formatter = formatter;
        this.columnIndexes = new HashMap<>();
    }

    /**
     * The steps run in a fixed order: display values, headers (which fill columnIndexes), users,
     * plannings, then output, which needs the column map built by the header step.
     */
    @Override
    public final void generate(final ReportContext context)
        throws SQLException {

        final HttpServletRequest request = context.getRequest();
        final Connection db2 = context.getConnection();
        final ContextManager manager = context.getContextManager();
        final ResourceBundle resources = context.getResourceBundle();

        // The activity id and user keys are read straight from request parameters, while locations
        // are resolved through the context.
        final String activityID = Utility.readTrimmedParam(ReportOptionsKey.ACTIVITY.toString(), request);
        final Set<String> users = Utility.readParamSet(ReportOptionsKey.USERS.toString(), request);

        final Set<String> locations = ReportOptionsKey.LOCATIONS.getValues(context);

        // The last-run time may be null; loadPlannings then adds no time condition and binds no
        // timestamp.
        final Timestamp lastRanTimeStamp = EKPDate.getTimestamp(ReportOptionsKey.LAST_RUN.toString(), request, context.getCalendarFactory());
        // Retrieve display values for user attributes.
        this.setupDisplayValues(manager, db2);

        // Get the column headers.
        final String[] headers = this.loadHeaders(db2, activityID, users, resources);
        // Get the users in the criteria matching any optional location filter.
        final List<UserRow> userRecords = loadUsers(manager, db2, activityID, locations);
        // Get the plannings for the selected users.
        final Map<String, Map<String, List<AttributeValue>>> plannings =
            loadPlannings(db2, resources, activityID, users, lastRanTimeStamp);

        // Output the data.
        formatter.setColumns(resources.getString(decode(4179, -1479)),resources.getString(decode(4192, -31133)),headers);

        // Because finish runs in finally, the formatter is closed off even when the title or a row
        // write throws SQLException.
        try {
            formatter.writeTitle(context.getMessage(decode(4216, 21352)));
            formatter.beginRows();
            this.writeRows(context, userRecords, plannings);
        } finally {
            formatter.finish();
        }
    }

    /**
     * Retrieves the display values for user attributes.
     * @param manager Logged-in user context.
     * @param db2 Database connection.
     */
    private final void setupDisplayValues(final ContextManager manager, final Connection db2) {

        // Each attribute's display values are fetched only when that attribute is enabled in the
        // settings of the logged-in context.
        if (manager.getSettings().getUserAttribute1().isEnabled()) {
            this.userAttr1.setupDisplayValue(manager, db2);
        }
        if (manager.getSettings().getUserAttribute2().isEnabled()) {
            this.userAttr2.setupDisplayValue(manager, db2);
        }
        if (manager.getSettings().getUserAttribute3().isEnabled()) {
            this.userAttr3.setupDisplayValue(manager, db2);
        }
        if (manager.getSettings().getUserAttribute4().isEnabled()) {
            this.userAttr4.setupDisplayValue(manager, db2);
        }
        if (manager.getSettings().getUserAttribute5().isEnabled()) {
            this.userAttr5.setupDisplayValue(manager, db2);
        }
        if (manager.getSettings().getUserAttribute6().isEnabled()) {
            this.userAttr6.setupDisplayValue(manager, db2);
        }
        if (manager.getSettings().getUserAttribute7().isEnabled()) {
            this.userAttr7.setupDisplayValue(manager, db2);
        }
        if (manager.getSettings().getUserAttribute8().isEnabled()) {
            this.userAttr8.setupDisplayValue(manager, db2);
        }
    }

    /**
     * Return an array of the report column headers, including the custom
     * columns indicated by the report criteria.
     * @param db2 Database connection.
     * @param pk Selected report key.
     * @param userPks Report set user keys
     * @param rb The bundle access to translation text.
     * @return An array of the report column headers.
     * @throws SQLException Database layer exception.
     */
    private String[] loadHeaders(final Connection db2, final String pk,
                                 final Set<String> userPks, final ResourceBundle rb)
        throws SQLException {
    
        // Insertion order is kept so that the seventeen fixed headers come first, in the same
        // order as cells 0 to 16, followed by the custom headers in query order.
        final Set<String> headers = new LinkedHashSet<>();

        // Seventeen fixed headers are added, matching FIXED_COLUMN_COUNT and the seventeen fixed
        // cells set in writeRows.
        headers.add(rb.getString(decode(4177, 21934)));
        headers.add(rb.getString(decode(4189, -5373)));
        headers.add(rb.getString(decode(4209, 10917)));
        headers.add(rb.getString(decode(4188, -29755)));
        headers.add(rb.getString(decode(4168, 22628)));
        headers.add(rb.getString(decode(4200, 14690)));
        headers.add(rb.getString(decode(4118, 15417)));
        headers.add(rb.getString(decode(4202, 2956)));
        headers.add(rb.getString(decode(4201, 7715)));
        headers.add(rb.getString(decode(4181, -13255)));
        headers.add(rb.getString(decode(4203, 15859)));
        headers.add(rb.getString(decode(4175, 12924)));
        headers.add(rb.getString(decode(4193, 25803)));
        headers.add(rb.getString(decode(4215, -28215)));
        headers.add(rb.getString(decode(4207, -10110)));
        headers.add(rb.getString(decode(4180, 20255)));
        headers.add(rb.getString(decode(4214, -20217)));

        // Used first as the JDBC parameter position. Four fixed values take positions 1 to 4, and
        // the user keys follow.
        int columnIndex = 1;
        final StringBuilder sqlString = new StringBuilder();

        // The query text is joined from decoded pieces. The user-key IN clause sits after the
        // fourth piece, so its placeholders come after the four bound first.
        sqlString.append(decode(4161, -21019));
        sqlString.append(decode(4221, -28215));
        sqlString.append(decode(4163, -14369));
        sqlString.append(decode(4187, 9377));
        Utility.appendInClause(sqlString, decode(4172, 7768), userPks);
        sqlString.append(decode(4165, 27679));

        try (PreparedStatement ps = db2.prepareStatement(sqlString.toString())) {
            // The bind order is section type codes, then record kind, then report key. It has to
            // match the placeholder order in the text built above.
            ps.setString(columnIndex++, SectionType.SINGLE_CHOICE.getCode());
            ps.setString(columnIndex++, SectionType.FREE_TEXT.getCode());
            ps.setString(columnIndex++, RecordKind.FUTURE_PLANNING.getCode());
            ps.setString(columnIndex++, pk);

            // Binds the trimmed user keys from position 5 onward; the position it returns is not
            // needed because no parameters follow.
            Utility.bindSetParametersTrimmed(columnIndex, ps, userPks, true);

            try(ResultSet rs = ps.executeQuery()) {
                // Generate headers/maps for custom columns.
                columnIndex = 1;

                // The counter is reset and reused as a 1-based custom column number. Column 1 of
                // each row is the key and column 2 is the resource key of its header, so the first
                // key gets 1 and later lands in cell 17.
                while (rs.next()) {
                    // A key returned twice keeps the later number.
                    this.columnIndexes.put(rs.getString(1), Integer.valueOf(columnIndex++));
                    headers.add(rb.getString(rs.getString(2)));
                }
            }

        }

        // Converts the ordered set to the header array passed to setColumns.
        return headers.toArray(new String[headers.size()]);
    }

    /**
     * Retrieve users matching optional location criteria.
     * @param manager Logged-in user context.
     * @param db2 Database connection.
     * @param pk Selected report key.
     * @param locations Locations by which to restrict report.
     * @return A List of UserRecords.
     */
    @SuppressWarnings("unchecked")
    private static final List<UserRow> loadUsers(final ContextManager manager,
            final Connection db2, final String pk, final Set<String> locations) {

        // The user query is built from decoded pieces, with an optional location restriction
        // before the closing piece.
        final StringBuilder sqlString = new StringBuilder();
       
        sqlString.append(decode(4211, -21345));
        sqlString.append(decode(4191, 27952));
        sqlString.append(decode(4182, -25390));
        sqlString.append(decode(4205, -646));
        sqlString.append(decode(4217, -6600));
        sqlString.append(decode(4173, 31475));
        sqlString.append(decode(4166, 4802));
        sqlString.append(decode(4199, -30641));
        sqlString.append(decode(4197, -23910));
        sqlString.append(decode(4220, 31123));
        sqlString.append(decode(4183, -28429));
        sqlString.append(decode(4185, 14367));
        sqlString.append(decode(4194, 10536));
        sqlString.append(decode(4174, -31589));
        sqlString.append(decode(4184, 30199));
        sqlString.append(decode(4219, 24107));
        sqlString.append(decode(4218, -28020));
        sqlString.append(decode(4160, 13397));
        sqlString.append(decode(4198, 23024));

        // The location condition and its IN clause are added only when a non-empty location set
        // was given; otherwise no location restriction is appended.
        if (null != locations && !locations.isEmpty()) {
            // Two of the pieces used in the main query are appended again here before the
            // location-specific pieces.
            sqlString.append(decode(4184, 30199));
            sqlString.append(decode(4219, 24107));
            sqlString.append(decode(4171, 20045));
            sqlString.append(decode(4210, -9641));
            Utility.appendInClause(sqlString, decode(4176, 7583), locations);
            sqlString.append(decode(4186, 1260));
        }

        // The closing piece is appended last, whether or not the location block was added.
        sqlString.append(decode(4167, -18409));

        // QueryRunner runs the named query, maps each row through UserRowMapper, and receives a
        // UserFilter built from the same report key and location set used to build the text.
        return QueryRunner.query(
            decode(4222, -13679),
            db2,
            sqlString.toString(),
            new UserRowMapper(),
            new UserFilter(pk, locations)
        );
    }

    /**
     * Returns a representation of each user's planning topic answers. The
     * answers are keyed by user pk, then planning key.
     * @param db2 Database connection.
     * @param rb The bundle access to translation text.
     * @param pk Selected report key.
     * @param users Set of user keys.
     * @param timeStamp Optional reports criteria last run timeStamp.
     * @return A mapped representation of each user's planning points and
     *         answers.
     * @throws SQLException Database layer exception.
     */
    private static final Map<String, Map<String, List<AttributeValue>>>
        loadPlannings(final Connection db2, final ResourceBundle rb, final String pk,
                      final Set<String> users, final Timestamp timeStamp)
        throws SQLException {
    
        // Maps user key to planning key to the list of values. Both queries below add to this same
        // structure.
        final Map<String, Map<String, List<AttributeValue>>> planningValues =
            new HashMap<>();

        StringBuilder sqlString = new StringBuilder();

        // The first query returns user key, planning key, value key and up to three candidate
        // resource keys for the label, restricted to the given user keys.
        sqlString.append(decode(4164, -1771));
        sqlString.append(decode(4208, 9892));
        sqlString.append(decode(4190, -1350));
        sqlString.append(decode(4206, -538));
        sqlString.append(decode(4178, -12756));
        sqlString.append(decode(4204, -24499));
        sqlString.append(decode(4162, 10495));
        sqlString.append(decode(4212, 19942));
        sqlString.append(decode(4196, 12050));
        Utility.appendInClause(sqlString, decode(4169, 9934), users);

        // The time condition is appended only with a timestamp, and it is bound only under the
        // same test, so the placeholder and parameter counts stay equal.
        if (null != timeStamp) {
            sqlString.append(decode(4119, -20806));
        }

        sqlString.append(decode(4213, 15980));

        // The statement is closed in finally, so it is released even if binding or reading fails.
        final PreparedStatement ps = db2.prepareStatement(sqlString.toString());
        try {
            int fieldIndex = 1;
    
            // Record kind and report key take positions 1 and 2; the unary plus has no effect on
            // the value.
            ps.setString(+fieldIndex++, RecordKind.FUTURE_PLANNING.getCode());
            ps.setString(+fieldIndex++, pk);
    
            // Returns the next free position after the user keys, which the optional timestamp
            // then uses.
            fieldIndex = Utility.bindSetParametersTrimmed(fieldIndex, ps, users, true);
            if(null != timeStamp) {
              ps.setTimestamp(fieldIndex++, timeStamp);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    final String userPk = rs.getString(1);
                    final String planKey = rs.getString(2);

                    // The label is the translation of the first non-null of columns 5, 4 and 6. If
                    // all three are null, the null key makes ResourceBundle.getString throw
                    // NullPointerException.
                    final AttributeValue sr = new AttributeValue(
                        rs.getString(3),
                        rb.getString(ObjectUtils.firstNonNull(
                            rs.getString(5), rs.getString(4), rs.getString(6)))
                    );

                    // The nested map and list are created on first sight. The first row for user U
                    // and key K creates both; a second row for U and K is appended to the same
                    // list.
                    if (planningValues.containsKey(userPk)) {
                        if (planningValues.get(userPk).containsKey(planKey)) {
                            planningValues.get(userPk).get(planKey).add(sr);
                        } else {
                            final List<AttributeValue> srr = new ArrayList<>();
    
                            srr.add(sr);
                            planningValues.get(userPk).put(planKey, srr);
                        }
                    } else {
                        final List<AttributeValue> srr = new ArrayList<>();
                        final Map<String, List<AttributeValue>> srpb = new HashMap<>();
    
                        srr.add(sr);
                        srpb.put(planKey, srr);
                        planningValues.put(userPk, srpb);
                    }
                }
            }
        } finally {
            ps.close();
        }

        // The second query reuses the first query's user, time and closing pieces with its own
        // opening pieces. Its rows go into the same lists, so one key can hold values from both
        // queries.
        sqlString = new StringBuilder();
        sqlString.append(decode(4170, 30055));
        sqlString.append(decode(4223, 23802));
        sqlString.append(decode(4162, 10495));
        sqlString.append(decode(4195, 7605));
        sqlString.append(decode(4196, 12050));
        Utility.appendInClause(sqlString, decode(4169, 9934), users);

        if (null != timeStamp) {
            sqlString.append(decode(4119, -20806));
        }

        sqlString.append(decode(4213, 15980));

        final PreparedStatement ps2 = db2.prepareStatement(sqlString.toString());
        try {
            int fieldIndex = 1;

            ps2.setString(+fieldIndex++, RecordKind.FUTURE_PLANNING.getCode());
            ps2.setString(+fieldIndex++, pk);

            fieldIndex = Utility.bindSetParametersTrimmed(fieldIndex, ps2, users, true);
            if(null != timeStamp) {
               ps2.setTimestamp(fieldIndex++, timeStamp);
            }
            try (ResultSet rs = ps2.executeQuery()) {
                while (rs.next()) {
                    final String userPk = rs.getString(1);
                    final String planKey = rs.getString(2);

                    // Unlike the first query, the label in column 4 is used as it stands, without
                    // a resource lookup.
                    final AttributeValue sr = new AttributeValue(
                        rs.getString(3),
                        rs.getString(4)
                    );

                    if (planningValues.containsKey(userPk)) {
                        if (planningValues.get(userPk).containsKey(planKey)) {
                            planningValues.get(userPk).get(planKey).add(sr);
                        } else {
                            final List<AttributeValue> srr = new ArrayList<>();

                            srr.add(sr);
                            planningValues.get(userPk).put(planKey, srr);
                        }
                    } else {
                        final List<AttributeValue> srr = new ArrayList<>();
                        final Map<String, List<AttributeValue>> srpb = new HashMap<>();

                        srr.add(sr);
                        srpb.put(planKey, srr);
                        planningValues.put(userPk, srpb);
                    }
                }
            }
        } finally {
            ps2.close();
        }

        // Users with no matching rows in either query have no entry here.
        return planningValues;
    }

    /**
     * Adds each row of results.
     * @param context Report context.
     * @param userRecords List of users.
     * @param plannings Map of planning per user.
     */
    private final void writeRows(final ReportContext context, final List<UserRow> userRecords,
            final Map<String, Map<String, List<AttributeValue>>> plannings)
        throws SQLException {

        // With no planning values at all, no rows are written, though generate has already written
        // the columns and title.
        if (plannings == null || plannings.isEmpty()) {
            return;
        }

        final NameFormat format = context.getNameFormat();
        final Locale locale = context.getLocale();

        // Rows follow the order of userRecords; users without an entry in plannings produce no
        // rows.
        for (UserRow user : userRecords) {

            // The formatted name is built once per user and reused for every planning key row.
            final String fullName = format
                .formatName(new UserName(user.firstNamePart, user.secondNamePart, user.thirdNamePart));

            // Each user's planning map is looked up by the user key, matching the first column of
            // both planning queries.
            final Map<String, List<AttributeValue>> m = plannings.get(user.key);

            if (null != m) {

                for (final Map.Entry<String, List<AttributeValue>> entry : m.entrySet()) {

                    // A fresh array is made for each planning key, so values from one key never
                    // leak into the next row.
                    final CellValue[] cells = new CellValue[FIXED_COLUMN_COUNT + this.columnIndexes.size()];
    
                    cells[0] = CellFactory.create(user.firstValue);
                    cells[1] = CellFactory.create(user.secondValue);
                    cells[2] = CellFactory.create(user.thirdValue);
                    cells[3] = CellFactory.create(user.fourthValue);
    
                    cells[4] = CellFactory.create(fullName);
    
                    cells[5] = CellFactory.create(user.sixthValue);
                    cells[6] = CellFactory.create(user.seventhValue);
                    cells[7] = CellFactory.create(user.eighthValue);
                    cells[8] = CellFactory.create(user.ninthValue);

                    // Each attribute renderer turns the raw stored value into a cell for the
                    // report locale.
                    cells[9] = this.userAttr1.db2CellValue(user.userAttribute1Value, locale,
                        null);
                    cells[10] = this.userAttr2.db2CellValue(user.userAttribute2Value, locale,
                        null);
                    cells[11] = this.userAttr3.db2CellValue(user.userAttribute3Value, locale,
                        null);
                    cells[12] = this.userAttr4.db2CellValue(user.userAttribute4Value, locale,
                        null);
                    cells[13] = this.userAttr5.db2CellValue(user.userAttribute5Value, locale,
                        null);
                    cells[14] = this.userAttr6.db2CellValue(user.userAttribute6Value, locale,
                        null);
                    cells[15] = this.userAttr7.db2CellValue(user.userAttribute7Value, locale,
                        null);
                    cells[16] = this.userAttr8.db2CellValue(user.userAttribute8Value, locale,
                        null);

                    // Each value goes to cell 16 plus its key's column number, so every value key
                    // must have been registered by loadHeaders. Two values with the same key leave
                    // the later one in the cell.
                    for (final AttributeValue sr : entry.getValue()) {
                        cells[ATTR_COLUMN_OFFSET + this.columnIndexes.get(sr.key).intValue()]
                            = CellFactory.create(sr.label);
                    }

                    // Custom cells still unset, from index 17 up, are filled with
                    // CellFactory.EMPTY so the row has no null entries.
                    for (int j = ATTR_COLUMN_OFFSET + 1; j < cells.length; ++j) {
                        if (cells[j] == null) {
                            cells[j] = CellFactory.EMPTY;
                        }
                    }

                    // Each filled row is handed to the formatter, one row per user and planning
                    // key.
                    formatter.writeRow(cells);

                }
            }
        }
    }

    /**
     * Splits the packed data into its pieces and stores each one, unmasked,
     * in the target array.
     * @param target Array receiving the pieces.
     * @param count Number of pieces already stored.
     * @param data Packed data; each piece is preceded by its length.
     * @param firstLength Length of the first piece.
     * @param key Mask key of this data block.
     * @return The number of pieces stored so far.
     */
    private static int unpack(final String[] target, int count, final String data,
                              final char firstLength, final int key) {
        // Each piece is restored character by character by XOR with key XOR PIECE_MASKS[i % 7].
        // Character 8 of a piece, for example, uses mask index 1. The do-while touches chars[0]
        // before testing, so every piece must have a length of at least one.
        int length = firstLength;
        int position = 0;

        while (true) {
            // Each piece is cut from data at the current position, using the length read for it.
            final char[] chars = data.substring(position, position + length).toCharArray();
            int i = 0;
            do {
                chars[i] = (char) (chars[i] ^ (key ^ PIECE_MASKS[i % 7]));
                i++;
            } while (i < chars.length);
            // Pieces are stored from the given count upward, so successive calls can share one
            // array.
            target[count++] = new String(chars).intern();

            position += length;
            // When the position reaches the end of data, the running count is returned. Otherwise
            // the next character is read as the length of the following piece.
            if (position >= data.length()) {
                return count;
            }
            length = data.charAt(position);
            position++;
        }
    }

    /**
     * Returns the string stored under the given id, decoding it on first use.
     * @param id String id.
     * @param seed Seed of the decoding keys.
     * @return The decoded string.
     */
    private static String decode(final int id, final int seed) {
        // Maps an id to its slot by XOR with 0x1056, keeping the low 16 bits. For id 4160
        // (0x1040), 0x40 XOR 0x56 = 0x16, giving slot 22. Ids 4118 and 4119 map to slots 64 and
        // 65.
        final int index = (id ^ 0x1056) & 0xffff;

        // Each slot is decoded once; later calls return the cached string.
        if (DECODED_STRINGS[index] == null) {
            final char[] chars = ENCODED_STRINGS[index].toCharArray();
            // The low byte of the first stored character selects a substitution value, which is
            // subtracted from both starting keys.
            final int shift = SUBSTITUTION[chars[0] & 0xff];

            // The even key starts from the seed's low byte, wrapped into 0 to 255. For seed 0x1234
            // and a shift of 60, 52 - 60 = -8 becomes 248.
            int evenKey = (seed & 0xff) - shift;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The odd key starts from the seed's second byte, wrapped in the same way. For seed
            // 0x1234 and a shift of 60, 18 - 60 = -42 becomes 214.
            int oddKey = ((seed & 0xffff) >>> 8) - shift;
            if (oddKey < 0) {
                oddKey += 256;
            }

            // Even and odd positions use separate keys. After each character, its key is rotated
            // right by 3 within 8 bits and XORed with the decoded character (key 1 rotates to 32,
            // for example). Each character therefore depends on every earlier one of the same
            // parity, and decoding must run from the start.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 0xff;
                } else {
                    chars[i] = (char) (chars[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 0xff;
                }
            }
            // The interned result is cached in the shared array, so later calls with the same id
            // return the same string object.
            DECODED_STRINGS[index] = new String(chars).intern();
        }
        return DECODED_STRINGS[index];
    }
}
