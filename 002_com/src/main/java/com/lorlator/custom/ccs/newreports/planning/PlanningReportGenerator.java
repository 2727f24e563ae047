/*
 * Builds a report of users and their Future Planning records from request options: the user, the
 * selected sections and organizations, and an optional end date. generate sets up display values
 * for the enabled user attributes, then builds the headers. Header building also numbers the
 * dynamic columns in the shared columnIndex map. It then loads one record per user and the section
 * entries grouped by user and item, and writes one row per user and item through the
 * OutputFormatter. Every SQL fragment and resource key comes from the encoded string table,
 * decoded on demand by decryptString. The header step must run before the row step because rows
 * are placed by the numbers it stores.
 */
package com.lorlator.custom.ccs.newreports.planning;

import com.lorlator.database.QueryExecutor;
import com.lorlator.appl.appraisal.RecordKind;
import com.lorlator.appl.appraisal.SectionType;
import com.lorlator.appl.report.wizard.criteria.UserAttr;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.appl.permission.constants.PermissionConstants;
import com.lorlator.core.ContextManager;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.util.EKPDate;
import com.lorlator.util.ParamParser;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.view.ViewContext;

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
 * Planning Report Generator
 *
 * Generates a report of users and their Future Planning records. The report
 * displays a list of user details along with future planning information.
 *
 */
public final class PlanningReportGenerator implements ReportGenerator {

    /**
     * Receives all output: startReport, text, the table, every row and endReport.
     */
    private final OutputFormatter formatter;

    // The view contexts of the running report; none (null) unless a caller sets them
    private static volatile ViewContext[] context;
    /**
     * Number of cells before the dynamic columns: the 17 header labels added first in
     * loadColumnHeaders and cells 0 to 16 in writeRows.
     */
    private static final int FIXED_COLUMNS = 17;
    /**
     * Offset added to a 1-based dynamic column number to get its cell index, one less than
     * FIXED_COLUMNS, so column number 1 lands in cell 17.
     */
    private static final int ATTRIBUTE_COLUMNS = 16;
    /**
     * Maps a dynamic column id from the header query to its 1-based running number. It is filled
     * by loadColumnHeaders and read by writeRows, so it is instance state shared across one
     * generate call.
     */
    private final Map<String, Integer> columnIndex;

    // Fields to hold User attributes
    private final UserAttr userAttribute1 = new UserAttr(1, PermissionConstants.USER_ATTRIBUTE_1);
    private final UserAttr userAttribute2 = new UserAttr(2, PermissionConstants.USER_ATTRIBUTE_2);
    private final UserAttr userAttribute3 = new UserAttr(3, PermissionConstants.USER_ATTRIBUTE_3);
    private final UserAttr userAttribute4 = new UserAttr(4, PermissionConstants.USER_ATTRIBUTE_4);
    private final UserAttr userAttribute5 = new UserAttr(5, PermissionConstants.USER_ATTRIBUTE_5);
    private final UserAttr userAttribute6 = new UserAttr(6, PermissionConstants.USER_ATTRIBUTE_6);
    private final UserAttr userAttribute7 = new UserAttr(7, PermissionConstants.USER_ATTRIBUTE_7);
    private final UserAttr userAttribute8 = new UserAttr(8, PermissionConstants.USER_ATTRIBUTE_8);

    // Encoded string table and the cache of decoded strings
    private static final String[] STRING_DATA;
    /**
     * One slot per table entry, filled lazily by decryptString the first time an entry is asked
     * for; it is never cleared.
     */
    private static final String[] STRING_CACHE;

    static {
        // The table is read in two segments with different keys, and each chunk becomes one entry
        // in order; the ids passed to decryptString map to indices 0 to 65.
        String[] strings = new String[66];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first chunk is 15 characters long, and each later chunk's length is the character
        // that follows the previous chunk.
        int chunkLength = 15;
        int pos = -1;
        int key = 250;
        boolean lastSegment = false;

        while (true) {
            // Starting pos at -1 and incrementing first makes the first chunk start at 0, and
            // makes later chunks skip the length character that pos points at.
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;

            do {
                int mask;
                // The mask repeats every 7 characters within a chunk, and each character is XORed
                // with key XOR mask; for key 250 and mask 121 that value is 131.
                switch (index % 7) {
                    case 0: mask = 121; break;
                    case 1: mask = 233; break;
                    case 2: mask = 13; break;
                    case 3: mask = 219; break;
                    case 4: mask = 148; break;
                    case 5: mask = 148; break;
                    default: mask = 189; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);

            // Entries are stored in reading order, so an entry's position in the data fixes its
            // table index.
            strings[count++] = new String(chars).intern();

            // After a chunk, pos points at the next length character; while it is inside the data,
            // that character's code becomes the next chunk length.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }

            // The loop ends only after the second segment has been read through.
            if (lastSegment) {
                break;
            }

            // Continue with the second segment of the table
            data = "";
            dataLength = data.length();
            chunkLength = 'U';
            pos = -1;
            key = 55;
            lastSegment = true;
        }

        // The cache is sized to match the table so that every index decryptString can compute has
        // a slot.
        STRING_DATA = strings;
        STRING_CACHE = new String[66];
    }

    public PlanningReportGenerator(OutputFormatter formatter) {
        this.formatter = formatter;
        this.columnIndex = new HashMap<>();
    }

    @Override
    public final void generate(ReportContext context) throws SQLException {
        HttpServletRequest request = context.getRequest();
        Connection connection = context.getConnection();
        ContextManager contextManagr = context.getContextManager();
        ResourceBundle bundle = context.getResourceBundle(); // Used to look up resource strings
        // The user name is bound into the header query and both entry queries, and the section
        // list drives the IN clauses of all three.
        String username = Utility.readTrimmedParam(ReportOptionsKey.USER.toString(), request);
        Set<String> sections = new HashSet<>(ParamParser.parseList( Utility.readTrimmedParam(ReportOptionsKey.SECTIONS.toString(), request),"" ));

        // Selected organizations
        Set<String> orgUnits = ReportOptionsKey.ORGANIZATIONS.getValues(context);

        // End Date (if any)
        Timestamp endDate = EKPDate.getTimestamp(ReportOptionsKey.END_DATE.toString(), request, context.getCalendarFactory());

        // 1. Set up display values for user attributes
        setupDisplayValues(contextManagr, connection);

        // 2. Headers
        String[] headers = loadColumnHeaders(connection, username, sections, bundle);

        // 3. Individual rows
        List<PlanningRecord> records = loadRecords(contextManagr, connection, username, orgUnits);

        // 4. Entries for the dynamic columns
        Map<String, Map<String, List<ValueLabel>>> groupedEntries = loadGroupedEntries(connection, bundle, username, sections, endDate);

        // 5. Print the headers and rows
        formatter.startReport(bundle.getString(decryptString(4664, 330)), bundle.getString(decryptString(4618, -30208)), headers);
        try {
            // The message and startTable come before any row, so every writeRow call falls inside
            // the table.
            formatter.writeText(context.getMessage(decryptString(4637, 604)));
            formatter.startTable();

            // 6. Merge both individual rows + section entries, print
            writeRows(context, records, groupedEntries);
        }
        finally {
            formatter.endReport();
        }
    }

    /**
     * Sets up the display values for the eight user attribute columns
     */
    private void setupDisplayValues(ContextManager contextManagr, Connection connection) {
        // Each attribute is checked on its own, so any mix of the eight can be enabled.
        if(contextManagr.getSettings().getUserAttribute1Setting().isEnabled()) {
            userAttribute1.setupDisplayValue(contextManagr, connection);
        }

        if(contextManagr.getSettings().getUserAttribute2Setting().isEnabled()) {
            userAttribute2.setupDisplayValue(contextManagr, connection);
        }

        if(contextManagr.getSettings().getUserAttribute3Setting().isEnabled()) {
            userAttribute3.setupDisplayValue(contextManagr, connection);
        }

        if(contextManagr.getSettings().getUserAttribute4Setting().isEnabled()) {
            userAttribute4.setupDisplayValue(contextManagr, connection);
        }

        if(contextManagr.getSettings().getUserAttribute5Setting().isEnabled()) {
            userAttribute5.setupDisplayValue(contextManagr, connection);
        }

        if(contextManagr.getSettings().getUserAttribute6Setting().isEnabled()) {
            userAttribute6.setupDisplayValue(contextManagr, connection);
        }

        if(contextManagr.getSettings().getUserAttribute7Setting().isEnabled()) {
            userAttribute7.setupDisplayValue(contextManagr, connection);
        }

        if(contextManagr.getSettings().getUserAttribute8Setting().isEnabled()) {
            userAttribute8.setupDisplayValue(contextManagr, connection);
        }
    }

    /**
     * Builds the column headers: the fixed columns followed by one column per
     * row of the query. The ids of those rows are numbered in columnIndex.
     */
    private String[] loadColumnHeaders(Connection connection, String username, Set<String> sections, ResourceBundle bundle) throws SQLException {
        // The LinkedHashSet keeps insertion order, so the fixed labels stay first and the dynamic
        // labels follow in query order.
        Set<String> columns = new LinkedHashSet<> ();

        // There are exactly 17 fixed labels here, matching FIXED_COLUMNS and cells 0 to 16 in
        // writeRows.
        columns.add(bundle.getString(decryptString(4660, 1462)));
        columns.add(bundle.getString(decryptString(4655, -9053)));
        columns.add(bundle.getString(decryptString(4651, -13571)));
        columns.add(bundle.getString(decryptString(4671, -20078)));
        columns.add(bundle.getString(decryptString(4648, 14177)));
        columns.add(bundle.getString(decryptString(4627, 31688)));
        columns.add(bundle.getString(decryptString(4635, -28285)));
        columns.add(bundle.getString(decryptString(4617, 6873)));
        columns.add(bundle.getString(decryptString(4650, 15629)));
        columns.add(bundle.getString(decryptString(4666, 21436)));
        columns.add(bundle.getString(decryptString(4632, -28822)));
        columns.add(bundle.getString(decryptString(4644, 31527)));
        columns.add(bundle.getString(decryptString(4647, -9319)));
        columns.add(bundle.getString(decryptString(4625, -8585)));
        columns.add(bundle.getString(decryptString(4663, 5772)));
        columns.add(bundle.getString(decryptString(4610, -18032)));
        columns.add(bundle.getString(decryptString(4652, -11795)));

        StringBuilder queryString = new StringBuilder();

        queryString.append(decryptString(4662, 9278));
        queryString.append(decryptString(4642, -2444));
        queryString.append(decryptString(4657, 24175));
        queryString.append(decryptString(4658, -23138));

        // The IN clause is appended between the fixed fragments, so its placeholders come after
        // the four fixed parameters bound below.
        Utility.appendInClause(queryString, decryptString(4611, -25640), sections);

        queryString.append(decryptString(4630, -8497));

        // Placeholder order is single-choice code, free-text code, Future Planning code, user
        // name, then the sections. Reordering these binds would misalign them with the query text.
        int index = 1;

        try (PreparedStatement statement = connection.prepareStatement(queryString.toString())) {
            statement.setString(index++, SectionType.SINGLE_CHOICE.getCode());
            statement.setString(index++, SectionType.FREE_TEXT.getCode());
            statement.setString(index++, RecordKind.FUTURE_PLANNING.getCode());
            statement.setString(index++, username);

            // Filter by the selected sections
            Utility.bindSetParametersTrimmed(index,statement,sections,true);

            try (ResultSet resultSet = statement.executeQuery()) {
                // Numbering starts at 1, which is why writeRows adds ATTRIBUTE_COLUMNS rather than
                // FIXED_COLUMNS; the third row gets number 3 and cell 19.
                int count = 1;

                while(resultSet.next()) {
                    // Column 1 is the id that entries refer to, and column 2 is the resource key
                    // of its header label.
                    this.columnIndex.put(resultSet.getString(1), count++); // Running number of the dynamic column
                    columns.add(bundle.getString(resultSet.getString(2)));
                }
            }
        }

        // The array length equals FIXED_COLUMNS plus the number of distinct labels added.
        return columns.toArray(new String[columns.size()]);
    }

    /**
     * Queries the database for individual rows
     */
    private static final List<PlanningRecord> loadRecords(ContextManager contextManager, Connection connection, String username, Set<String> orgs) {
        // The query is built from fixed fragments, plus an organization filter only when
        // organizations were chosen.
        StringBuilder queryString = new StringBuilder();

        queryString.append(decryptString(4624, -27992));
        queryString.append(decryptString(4612, -19991));
        queryString.append(decryptString(4640, -12473));
        queryString.append(decryptString(4628, 10764));
        queryString.append(decryptString(4629, -20816));
        queryString.append(decryptString(4613, -19912));
        queryString.append(decryptString(4616, 22376));
        queryString.append(decryptString(4639, 16522));
        queryString.append(decryptString(4665, 6637));
        queryString.append(decryptString(4620, 7884));
        queryString.append(decryptString(4638, 10656));
        queryString.append(decryptString(4730, 20676));
        queryString.append(decryptString(4619, -17337));
        queryString.append(decryptString(4643, 7811));
        queryString.append(decryptString(4654, -14581));
        queryString.append(decryptString(4668, -32135));
        queryString.append(decryptString(4731, -2600));
        queryString.append(decryptString(4649, 6544));
        queryString.append(decryptString(4634, 1158));

        // A null or empty organization set adds no filter, so records are not restricted by
        // organization. SearchParams still receives orgs either way.
        if (orgs != null && !orgs.isEmpty()) {
            queryString.append(decryptString(4654, -14581));
            queryString.append(decryptString(4668, -32135));
            queryString.append(decryptString(4623, -27927));
            queryString.append(decryptString(4622, 8169));
            Utility.appendInClause(queryString, decryptString(4608, -6601), orgs);
            queryString.append(decryptString(4609, -24693));
        }

        queryString.append(decryptString(4633, 12250));

        // QueryExecutor runs the text with SearchParams supplying the bind values and RowMapper
        // turning rows into PlanningRecord objects.
        return QueryExecutor.query(
                decryptString(4614, -12277),
                connection,
                queryString.toString(),
                new SearchParams(username, orgs),
                new RowMapper());
    }

    /**
     * Loads the entries of the dynamic columns, grouped by record id and then by row key
     */
    private static final Map<String, Map<String, List<ValueLabel>>> loadGroupedEntries(Connection connection, ResourceBundle bundle, String username, Set<String> sections, Timestamp endDate) throws SQLException {
        // Outer key is column 1 of both entry queries and inner key is column 2; writeRows looks
        // the outer key up by record.userId, so those values must match.
        Map<String, Map<String, List<ValueLabel>>> groupedEntries = new HashMap<>();

        // 1. Entries whose values are looked up in the resource bundle
        StringBuilder queryString = new StringBuilder();
        // The first query yields resource key parts that are looked up in the bundle before
        // storing.
        queryString.append(decryptString(4626, 16869));
        queryString.append(decryptString(4646, 1448));
        queryString.append(decryptString(4645, 10220));
        queryString.append(decryptString(4656, 3186));
        queryString.append(decryptString(4653, 18536));
        queryString.append(decryptString(4615, 32659));
        queryString.append(decryptString(4670, 3668));
        queryString.append(decryptString(4659, -7412));
        queryString.append(decryptString(4631, 18064));
        Utility.appendInClause(queryString, decryptString(4621, 16742), sections);

        // The end date clause is appended after the section IN clause, matching the binding order
        // below, where the timestamp follows the sections.
        if (endDate != null) {
            queryString.append(decryptString(4661, 16232));
        }

        queryString.append(decryptString(4669, 17712));

        // The statement is closed in the finally block, so it is released even when binding or
        // reading fails.
        PreparedStatement statement = connection.prepareStatement(queryString.toString());

        try {
            int index = 1;

            // Binds the Future Planning code and user name first, then the sections, then the
            // optional end date.
            statement.setString(index++, RecordKind.FUTURE_PLANNING.getCode());
            statement.setString(index++, username);
            // Filter by the selected sections
            index = Utility.bindSetParametersTrimmed(index, statement, sections, true);

            if (endDate != null) {
                statement.setTimestamp(index++, endDate);
            }

            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    String questionCode = resultSet.getString(1);
                    String itemCode = resultSet.getString(2);
                    String resourcePrefix = resultSet.getString(3);

                    // Resource key built from three columns
                    String itemValue = ParamParser.join(
                            new String[]{
                                    resultSet.getString(5),
                                    resultSet.getString(4),
                                    resultSet.getString(6)
                            });

                    // ResourceBundle.getString throws MissingResourceException when a built key
                    // has no entry, which stops the report.
                    String content = bundle.getString(itemValue);

                    ValueLabel valueLabel = new ValueLabel(resourcePrefix, content);

                    // Creates the inner map and the list on the first sighting of a code pair;
                    // later rows for the same pair append to the existing list.
                    if (!groupedEntries.containsKey(questionCode)) {
                        List<ValueLabel> values = new ArrayList<>();
                        values.add(valueLabel);

                        Map<String,List<ValueLabel>> itemValues = new HashMap<>();
                        itemValues.put(itemCode, values);

                        groupedEntries.put(questionCode, itemValues);
                    }
                    else {
                        if (groupedEntries.get(questionCode).containsKey(itemCode)) {
                            groupedEntries.get(questionCode).get(itemCode).add(valueLabel);
                        }
                        else {
                            List<ValueLabel> values = new ArrayList<>();
                            values.add(valueLabel);

                            groupedEntries.get(questionCode).put(itemCode, values);
                        }
                    }
                }
            }
        } finally {
            // Closed before the second statement is prepared, so only one of these statements is
            // open at a time.
            statement.close();
        }

        // 2. Entries whose values are taken as they are
        StringBuilder queryString1 = new StringBuilder();
        // Uses the same record kind, section, end date and closing fragments as the first query,
        // so the bind sequence below is identical.
        queryString1.append(decryptString(4641, -26628));
        queryString1.append(decryptString(4636, 26804));
        queryString1.append(decryptString(4670, 3668));
        queryString1.append(decryptString(4667, 11188));
        queryString1.append(decryptString(4631, 18064));
        Utility.appendInClause(queryString1, decryptString(4621, 16742), sections);

        if (endDate != null) {
            queryString1.append(decryptString(4661, 16232));
        }

        queryString1.append(decryptString(4669, 17712));

        PreparedStatement statement1 = connection.prepareStatement(queryString1.toString());

        try {
            int index = 1;

            statement1.setString(index++, RecordKind.FUTURE_PLANNING.getCode());
            statement1.setString(index++, username);
            // Filter by the selected sections
            index = Utility.bindSetParametersTrimmed(index, statement1, sections, true);

            if (endDate != null) {
                statement1.setTimestamp(index++, endDate);
            }

            try (ResultSet resultSet = statement1.executeQuery()) {
                while (resultSet.next()) {
                    String questionCode = resultSet.getString(1);
                    String itemCode = resultSet.getString(2);

                    // Columns 3 and 4 are stored as they come, without a bundle lookup.
                    ValueLabel valueLabel = new ValueLabel(resultSet.getString(3), resultSet.getString(4));

                    // Merges into the same map as the first query, so a pair found by both queries
                    // gets this query's values after the first query's values.
                    if (!groupedEntries.containsKey(questionCode)) {
                        List<ValueLabel> values = new ArrayList<>();
                        values.add(valueLabel);

                        Map<String,List<ValueLabel>> itemValues = new HashMap<>();
                        itemValues.put(itemCode, values);

                        groupedEntries.put(questionCode, itemValues);
                    }
                    else {
                        if (groupedEntries.get(questionCode).containsKey(itemCode)) {
                            groupedEntries.get(questionCode).get(itemCode).add(valueLabel);
                        }
                        else {
                            List<ValueLabel> values = new ArrayList<>();
                            values.add(valueLabel);
                            groupedEntries.get(questionCode).put(itemCode, values);
                        }
                    }
                }
            }
        }
        finally {
            statement1.close();
        }

        // Holds entries from both queries; it is empty when neither query returned rows.
        return groupedEntries;
    }

    /**
     * Write the report rows
     */
    private void writeRows(ReportContext context, List<PlanningRecord> records, Map<String, Map<String, List<ValueLabel>>> groupedEntries) throws SQLException {
        // With no entries at all, no rows are written, even when records exist.
        if (groupedEntries == null || groupedEntries.isEmpty()) return;

        NameFormat nameFormat = context.getNameFormat();
        Locale locale = context.getLocale();

        // Records are visited in the order loadRecords returned them.
        for (PlanningRecord record : records) {
            UserName userName = new UserName(
                    record.firstName,
                    record.lastName,
                    record.middleName);

            // The name is formatted once per record and reused on each of that record's rows.
            String username = nameFormat.formatName(userName);

            Map<String, List<ValueLabel>> items = groupedEntries.get(record.userId);

            // A record with no entries produces no row.
            if (items == null) continue;

            // One row is written per inner key. The inner map is a HashMap, so the row order
            // within a user is not fixed.
            for (Map.Entry<String, List<ValueLabel>> item : items.entrySet()) {
                // Example: with 3 dynamic columns the row has 20 cells, indices 0 to 19.
                CellValue[] cells = new CellValue[FIXED_COLUMNS + columnIndex.size()];
                cells[0] = CellFactory.create(record.userName);
                cells[1] = CellFactory.create(record.organization);
                cells[2] = CellFactory.create(record.company);
                cells[3] = CellFactory.create(record.manager);
                cells[4] = CellFactory.create(username);    // name from NameFormat Policy
                cells[5] = CellFactory.create(record.planningDate);
                cells[6] = CellFactory.create(record.notifyDate);
                cells[7] = CellFactory.create(record.startDate);
                cells[8] = CellFactory.create(record.endDate);

                // User attributes
                cells[9] = this.userAttribute1.db2CellValue(record.attribute1, locale, null);
                cells[10] = this.userAttribute2.db2CellValue(record.attribute2, locale, null);
                cells[11] = this.userAttribute3.db2CellValue(record.attribute3, locale, null);
                cells[12] = this.userAttribute4.db2CellValue(record.attribute4, locale, null);
                cells[13] = this.userAttribute5.db2CellValue(record.attribute5, locale, null);
                cells[14] = this.userAttribute6.db2CellValue(record.attribute6, locale, null);
                cells[15] = this.userAttribute7.db2CellValue(record.attribute7, locale, null);
                cells[16] = this.userAttribute8.db2CellValue(record.attribute8, locale, null);

                // Column numbers start at 1, so the first dynamic column is FIXED_COLUMNS
                for (ValueLabel entry : item.getValue()) {
                    // Example: an entry whose column id has number 2 fills cell 16 + 2 = 18. Every
                    // entry's column id must be a key in columnIndex. When several entries share a
                    // column, the last in the list wins.
                    cells[ATTRIBUTE_COLUMNS + this.columnIndex.get(entry.columnId)] = CellFactory.create(entry.value);
                }

                // Fill in blank columns so they don't contain 'null'
                for (int x = FIXED_COLUMNS; x < cells.length; x++) {
                    if (cells[x] == null) {
                        cells[x] = CellFactory.EMPTY;
                    }
                }

                // Output all these columns
                formatter.writeRow(cells);
            }
        }
    }

    /**
     * Decodes an entry of the string table and caches the result
     */
    private static String decryptString(int id, int key) {
        // XOR with 0x123a (4666) turns the id into a table index: 4664 gives 2 and 4730 gives 64.
        int index = (id ^ 0x123a) & 0xffff;

        // The cache is keyed by index alone, so the key from the first call for an index decides
        // the cached text. Each id must always be passed with the same key, as the repeated calls
        // here are.
        if (STRING_CACHE[index] == null) {
            char[] chars = STRING_DATA[index].toCharArray();
            int shift;

            // The low byte of the entry's first character picks the shift from a fixed 256-case
            // table.
            switch (chars[0] & 0xff) {
                case 0: shift = 102; break;
                case 1: shift = 187; break;
                case 2: shift = 17; break;
                case 3: shift = 128; break;
                case 4: shift = 180; break;
                case 5: shift = 1; break;
                case 6: shift = 8; break;
                case 7: shift = 208; break;
                case 8: shift = 61; break;
                case 9: shift = 77; break;
                case 10: shift = 143; break;
                case 11: shift = 52; break;
                case 12: shift = 148; break;
                case 13: shift = 22; break;
                case 14: shift = 39; break;
                case 15: shift = 223; break;
                case 16: shift = 120; break;
                case 17: shift = 209; break;
                case 18: shift = 166; break;
                case 19: shift = 38; break;
                case 20: shift = 86; break;
                case 21: shift = 251; break;
                case 22: shift = 50; break;
                case 23: shift = 176; break;
                case 24: shift = 0; break;
                case 25: shift = 91; break;
                case 26: shift = 35; break;
                case 27: shift = 74; break;
                case 28: shift = 246; break;
                case 29: shift = 10; break;
                case 30: shift = 99; break;
                case 31: shift = 235; break;
                case 32: shift = 203; break;
                case 33: shift = 164; break;
                case 34: shift = 69; break;
                case 35: shift = 116; break;
                case 36: shift = 80; break;
                case 37: shift = 145; break;
                case 38: shift = 212; break;
                case 39: shift = 16; break;
                case 40: shift = 144; break;
                case 41: shift = 93; break;
                case 42: shift = 226; break;
                case 43: shift = 241; break;
                case 44: shift = 28; break;
                case 45: shift = 236; break;
                case 46: shift = 207; break;
                case 47: shift = 108; break;
                case 48: shift = 54; break;
                case 49: shift = 216; break;
                case 50: shift = 89; break;
                case 51: shift = 224; break;
                case 52: shift = 190; break;
                case 53: shift = 254; break;
                case 54: shift = 165; break;
                case 55: shift = 88; break;
                case 56: shift = 46; break;
                case 57: shift = 32; break;
                case 58: shift = 233; break;
                case 59: shift = 19; break;
                case 60: shift = 151; break;
                case 61: shift = 75; break;
                case 62: shift = 64; break;
                case 63: shift = 133; break;
                case 64: shift = 121; break;
                case 65: shift = 248; break;
                case 66: shift = 154; break;
                case 67: shift = 168; break;
                case 68: shift = 142; break;
                case 69: shift = 36; break;
                case 70: shift = 97; break;
                case 71: shift = 229; break;
                case 72: shift = 55; break;
                case 73: shift = 123; break;
                case 74: shift = 173; break;
                case 75: shift = 41; break;
                case 76: shift = 253; break;
                case 77: shift = 119; break;
                case 78: shift = 31; break;
                case 79: shift = 7; break;
                case 80: shift = 111; break;
                case 81: shift = 43; break;
                case 82: shift = 47; break;
                case 83: shift = 214; break;
                case 84: shift = 177; break;
                case 85: shift = 49; break;
                case 86: shift = 81; break;
                case 87: shift = 210; break;
                case 88: shift = 33; break;
                case 89: shift = 222; break;
                case 90: shift = 56; break;
                case 91: shift = 107; break;
                case 92: shift = 243; break;
                case 93: shift = 85; break;
                case 94: shift = 137; break;
                case 95: shift = 83; break;
                case 96: shift = 34; break;
                case 97: shift = 242; break;
                case 98: shift = 26; break;
                case 99: shift = 204; break;
                case 100: shift = 230; break;
                case 101: shift = 221; break;
                case 102: shift = 27; break;
                case 103: shift = 245; break;
                case 104: shift = 42; break;
                case 105: shift = 231; break;
                case 106: shift = 199; break;
                case 107: shift = 252; break;
                case 108: shift = 100; break;
                case 109: shift = 160; break;
                case 110: shift = 219; break;
                case 111: shift = 159; break;
                case 112: shift = 112; break;
                case 113: shift = 175; break;
                case 114: shift = 37; break;
                case 115: shift = 186; break;
                case 116: shift = 103; break;
                case 117: shift = 158; break;
                case 118: shift = 105; break;
                case 119: shift = 101; break;
                case 120: shift = 150; break;
                case 121: shift = 58; break;
                case 122: shift = 117; break;
                case 123: shift = 40; break;
                case 124: shift = 59; break;
                case 125: shift = 170; break;
                case 126: shift = 122; break;
                case 127: shift = 211; break;
                case 128: shift = 135; break;
                case 129: shift = 249; break;
                case 130: shift = 169; break;
                case 131: shift = 48; break;
                case 132: shift = 96; break;
                case 133: shift = 125; break;
                case 134: shift = 129; break;
                case 135: shift = 127; break;
                case 136: shift = 51; break;
                case 137: shift = 11; break;
                case 138: shift = 72; break;
                case 139: shift = 131; break;
                case 140: shift = 183; break;
                case 141: shift = 53; break;
                case 142: shift = 29; break;
                case 143: shift = 92; break;
                case 144: shift = 181; break;
                case 145: shift = 196; break;
                case 146: shift = 194; break;
                case 147: shift = 192; break;
                case 148: shift = 238; break;
                case 149: shift = 141; break;
                case 150: shift = 136; break;
                case 151: shift = 21; break;
                case 152: shift = 140; break;
                case 153: shift = 126; break;
                case 154: shift = 198; break;
                case 155: shift = 138; break;
                case 156: shift = 113; break;
                case 157: shift = 215; break;
                case 158: shift = 205; break;
                case 159: shift = 6; break;
                case 160: shift = 162; break;
                case 161: shift = 237; break;
                case 162: shift = 228; break;
                case 163: shift = 90; break;
                case 164: shift = 95; break;
                case 165: shift = 152; break;
                case 166: shift = 189; break;
                case 167: shift = 9; break;
                case 168: shift = 217; break;
                case 169: shift = 76; break;
                case 170: shift = 130; break;
                case 171: shift = 14; break;
                case 172: shift = 45; break;
                case 173: shift = 174; break;
                case 174: shift = 157; break;
                case 175: shift = 184; break;
                case 176: shift = 115; break;
                case 177: shift = 255; break;
                case 178: shift = 171; break;
                case 179: shift = 239; break;
                case 180: shift = 146; break;
                case 181: shift = 84; break;
                case 182: shift = 179; break;
                case 183: shift = 244; break;
                case 184: shift = 5; break;
                case 185: shift = 163; break;
                case 186: shift = 87; break;
                case 187: shift = 78; break;
                case 188: shift = 197; break;
                case 189: shift = 195; break;
                case 190: shift = 66; break;
                case 191: shift = 155; break;
                case 192: shift = 12; break;
                case 193: shift = 44; break;
                case 194: shift = 68; break;
                case 195: shift = 156; break;
                case 196: shift = 149; break;
                case 197: shift = 79; break;
                case 198: shift = 206; break;
                case 199: shift = 2; break;
                case 200: shift = 250; break;
                case 201: shift = 153; break;
                case 202: shift = 247; break;
                case 203: shift = 24; break;
                case 204: shift = 178; break;
                case 205: shift = 200; break;
                case 206: shift = 134; break;
                case 207: shift = 188; break;
                case 208: shift = 225; break;
                case 209: shift = 57; break;
                case 210: shift = 109; break;
                case 211: shift = 70; break;
                case 212: shift = 172; break;
                case 213: shift = 3; break;
                case 214: shift = 167; break;
                case 215: shift = 227; break;
                case 216: shift = 191; break;
                case 217: shift = 20; break;
                case 218: shift = 218; break;
                case 219: shift = 114; break;
                case 220: shift = 98; break;
                case 221: shift = 124; break;
                case 222: shift = 202; break;
                case 223: shift = 60; break;
                case 224: shift = 4; break;
                case 225: shift = 240; break;
                case 226: shift = 118; break;
                case 227: shift = 94; break;
                case 228: shift = 220; break;
                case 229: shift = 67; break;
                case 230: shift = 132; break;
                case 231: shift = 62; break;
                case 232: shift = 63; break;
                case 233: shift = 13; break;
                case 234: shift = 213; break;
                case 235: shift = 18; break;
                case 236: shift = 201; break;
                case 237: shift = 234; break;
                case 238: shift = 23; break;
                case 239: shift = 30; break;
                case 240: shift = 161; break;
                case 241: shift = 185; break;
                case 242: shift = 104; break;
                case 243: shift = 193; break;
                case 244: shift = 182; break;
                case 245: shift = 73; break;
                case 246: shift = 25; break;
                case 247: shift = 110; break;
                case 248: shift = 65; break;
                case 249: shift = 15; break;
                case 250: shift = 106; break;
                case 251: shift = 147; break;
                case 252: shift = 71; break;
                case 253: shift = 139; break;
                case 254: shift = 82; break;
                default: shift = 232; break;
            }

            // Both bytes are reduced by the shift modulo 256. For key 330 (0x014A) the low byte is
            // 74 and the high byte is 1; with a shift of 10, low is 64 and high is 1 - 10 + 256 =
            // 247.
            int low = (key & 0xff) - shift;
            if (low < 0) {
                low += 256;
            }

            // Masking with 0xffff first means a negative key supplies its low 16 bits; -30208
            // gives 0x8A00, so low starts from 0 and high from 138.
            int high = ((key & 0xffff) >>> 8) - shift;
            if (high < 0) {
                high += 256;
            }

            // Even positions use the low register and odd positions use the high register, each
            // evolving on its own.
            for (int i = 0; i < chars.length; i++) {
                if (i % 2 == 0) {
                    chars[i] = (char) (chars[i] ^ low);
                    // The register is rotated right by 3 within 8 bits, then XORed with the
                    // just-decoded character, so each output depends on all earlier characters of
                    // the same parity.
                    low = ((low >>> 3 | low << 5) ^ chars[i]) & 0xff;
                }
                else {
                    chars[i] = (char) (chars[i] ^ high);
                    high = ((high >>> 3 | high << 5) ^ chars[i]) & 0xff;
                }
            }

            // Interned, so equal decoded texts share one String instance.
            STRING_CACHE[index] = new String(chars).intern();
        }

        // Later calls with the same id return the cached text without decoding again.
        return STRING_CACHE[index];
    }

    /**
     * Returns the static array itself rather than a copy, and it is the same for every instance.
     */
    public static ViewContext[] getContext() {
        return context;
    }
}
