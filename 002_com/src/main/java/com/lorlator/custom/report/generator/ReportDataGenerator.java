/*
 * Builds a tabular competency progress report and streams it through an OutputFormatter. generate
 * writes the header and the optional criteria, then builds and binds one filtered SQL statement
 * and hands it to writeRows, which turns each result row into 24 cells. For every row, writeRows
 * also looks up an achievement timestamp, a job profile and its linked competencies, and computes
 * a progress fraction from per-competency completion. SQL text, resource keys and the
 * ALL_SELECTION marker all come from decodeString, which rebuilds strings from tables prepared in
 * the static initializer and caches each one. The static checkpoint array is shared by every
 * instance, and only whether it is null is ever read; once it is non-null, the binding,
 * query-building, map-loading and row loops stop after their first pass.
 */
package com.lorlator.custom.report.generator;

import com.lorlator.database.StringParam;
import com.lorlator.database.QueryExecutor;
import com.lorlator.db.RowMapper;
import com.lorlator.graph.ParamType;
import com.lorlator.appl.report.wizard.ReportWizardException;
import com.lorlator.core.ContextManager;
import com.lorlator.custom.progress.CodeEntry;
import com.lorlator.custom.progress.CodeRowMapper;
import com.lorlator.custom.progress.EntityEntry;
import com.lorlator.custom.progress.EntityRowMapper;
import com.lorlator.dao.competency.CompetencyDao2;
import com.lorlator.dao.competency.JobProfileCompetencyRow;
import com.lorlator.dao.competency.JobProfileDao;
import com.lorlator.newreports.OutputFormatter;
import com.lorlator.newreports.ReportContext;
import com.lorlator.newreports.ReportGenerator;
import com.lorlator.newreports.ReportOptionsKey;
import com.lorlator.newreports.Utility;
import com.lorlator.model.profile.JobProfile;
import com.lorlator.model.profile.ModuleRecord;
import com.lorlator.util.JdbcUtils;
import com.lorlator.util.cell.CellFactory;
import com.lorlator.util.cell.CellValue;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * A competency reporting class that puts competency data in the correct layout
 * and format.
 */
public final class ReportDataGenerator implements ReportGenerator {
     
    // ++++++++++++++++++
    //   CONST & FIELDS
    // ++++++++++++++++++ 

    private static final int COLUMN_COUNT = 24;

    /**
     * Marker value checked in the selected keys. When it is present, buildQuery adds no key clause
     * and generate binds no key values. It is assigned at the end of the static initializer, after
     * both tables exist.
     */
    public static final String ALL_SELECTION;

    /**
     * Receives writeHeader, then the optional writeCriteria, then startBody, then one writeRow per
     * result row, then finish. finish runs in generate's finally block, so it happens once the
     * statement is prepared, even if binding or row writing throws.
     */
    private final OutputFormatter formatter;

    /**
     * Filled from the report options on each generate call. buildQuery reads it to shape the SQL,
     * and generate binds its values, so both must agree on the count. A null or empty set counts
     * as zero entries through countOf.
     */
    private Set<String> selectedKeys;
    /**
     * Selected types. Their parameters follow the keys, so the first type index is one more than
     * the number of bound keys.
     */
    private Set<String> selectedTypes;
    /**
     * Selected groups, read from the request rather than the report options. They are bound after
     * both keys and types.
     */
    private Set<String> selectedGroups;

    // Once set, every loop below stops after its first pass.
    private static int[] checkpoint;

    /**
     * Fragments produced by the static initializer. decodeString reads an entry by index and never
     * writes here.
     */
    private static final String[] encodedTable;
    /**
     * Lazily filled cache parallel to encodedTable, also 59 long. An entry stays null until
     * decodeString first asks for that index. After that, the stored text is returned without
     * looking at configKey again.
     */
    private static final String[] decodedCache;

    static {
        // Both passes append to this one array through count. The first source's chunks take the
        // low indexes and the second's follow them, so together they must fit in 59 slots.
        final String[] parts = new String[59];

        int count = 0;

        // Source for the first pass. The loop reads it as a first chunk of fixed length, then, for
        // each later chunk, one character holding that chunk's length followed by the chunk
        // itself.
        String packed = "";

        // Cached end of the current source. When the read position after a chunk reaches it, the
        // current pass is over.
        int packedLength = packed.length();

        // Starts the class with no checkpoint, so every loop runs fully until generate sets one.
        setCheckpoint((int[]) null);

        // Length of the first chunk only; each later length is read from the source itself.
        int step = 21;

        // Starts at -1 because the loop increments before reading. That lands on 0 for the first
        // chunk and steps over the length character before every later chunk.
        int pos = -1;

        // Base key for the first pass. Each character is XORed with this value combined with a
        // position mask.
        int xorKey = 222;

        // False during the first pass and set when the first source runs out, so the next
        // exhaustion ends the loop.
        boolean secondTable = false;

        while (true) {
            // Skips the length character that precedes each chunk after the first, or moves from
            // -1 to 0 on entry.
            pos++;

            // Copies the chunk so its characters can be changed in place; pos + step must stay
            // inside the source.
            char[] chunk = packed.substring(pos, pos + step).toCharArray();

            int i = 0;
            do {
                int mask;
                // The mask cycles with period seven over the position within the chunk. Positions
                // 0, 7 and 14 use 149, positions 1, 8 and 15 use 39, and so on.
                switch (i % 7) {
                    case 0:
                        mask = 149;
                        break;
                    case 1:
                        mask = 39;
                        break;
                    case 2:
                        mask = 78;
                        break;
                    case 3:
                        mask = 136;
                        break;
                    case 4:
                        mask = 145;
                        break;
                    case 5:
                        mask = 92;
                        break;
                    default:
                        mask = 166;
                }
                // The value applied is xorKey ^ mask. At position 0 that is 222 ^ 149 = 75 in the
                // first pass and 73 ^ 149 = 220 in the second. XOR undoes itself, so applying the
                // same value twice restores a character.
                chunk[i] = (char) (chunk[i] ^ (xorKey ^ mask));
                i++;
            } while (i < chunk.length);

            // Interned so equal fragments share one String instance. count keeps advancing across
            // both passes.
            parts[count++] = new String(chunk).intern();

            // Moves pos to the character right after the chunk. If that is still inside the
            // source, it holds the next chunk's length.
            if ((pos += step) < packedLength) {
                // The char's numeric code becomes the next length; for example, a char with code
                // 12 makes the next chunk 12 characters long.
                step = packed.charAt(pos);
                continue;
            }

            // Reached whenever a source is used up. On the second time, the combined array is
            // published and the loop exits.
            if (secondTable) {
                // Both tables are static final, so they can be assigned only here, once, after
                // both passes.
                encodedTable = parts;
                decodedCache = new String[59];
                // Decoded only after both tables are assigned, because decodeString reads
                // encodedTable and decodedCache.
                ALL_SELECTION = decodeString(-11180, 3584);
                break;
            }

            // Switches to the second source, with a first-chunk length of 16 and key 73. count
            // keeps its value, so the new fragments land after the first pass's.
            packed = "";
            packedLength = packed.length();
            step = 16;
            pos = -1;
            xorKey = 73;
            secondTable = true;
        }
    }


    // +++++++++++++++++++++++++
    //   CONSTRUCTOR & METHODS
    // +++++++++++++++++++++++++ 

    public ReportDataGenerator(OutputFormatter outputFormatter) {
        // Keeps the formatter that all output goes through; nothing in this class replaces it.
        this.formatter = outputFormatter;
    }

    /**
     * Writes the report through the output formatter.
     * @param context Context object.
     * @throws SQLException If a SQL error occurs.
     */
    @Override
    public final void generate(ReportContext context)
    throws SQLException, ReportWizardException {
        // Uses the context's connection to prepare the statement. generate closes only the
        // statement, not the connection.
        Connection conn = context.getConnection();
        HttpServletRequest request = context.getRequest();
        // Read once at entry, so a checkpoint set at the end of this same call affects only later
        // calls.
        int[] checkpointState = getCheckpoint();
        ContextManager manager = context.getContextManager();
        ResourceBundle resBundle = context.getResourceBundle();

        // Overwrites the previous call's selections on this instance before buildQuery reads them.
        selectedKeys = ReportOptionsKey.KEYS.getValues(context);
        selectedTypes = ReportOptionsKey.TYPES.getValues(context);
        // Group values come straight from the request parameters, unlike keys and types.
        selectedGroups = Utility.getRequestValues(ReportOptionsKey.GROUPS.toString(), request);

        // Write the header texts and column headers.
        formatter.writeHeader(
                resBundle.getString(decodeString(-11188, 11016)),
                resBundle.getString(decodeString(-11176, -18293)),
                resBundle.getString(decodeString(-11158, 28563)),
                columnHeaders(conn, resBundle)
        );
        // Criteria are written only when the context supplies a ContextManager; otherwise the body
        // follows the header directly.
        if (manager != null) {
            formatter.writeCriteria(context.getParameterSummary(decodeString(-11195, 19095)));
        }
        // The body must be started before writeRows sends any row.
        formatter.startBody();

        // Prepare the query.
        PreparedStatement query = conn.prepareStatement(
                buildQuery(
                        Utility.buildExtendedParams(context)
                )
        );

        // Everything after prepareStatement runs under try, so the statement is closed and the
        // formatter finished even if binding or reading throws.
        try {
            // Including all keys overrides the key filter on the query.
            int k = selectedKeys.contains(ALL_SELECTION) ? 0 :
                countOf(selectedKeys);
            // countOf turns a null or empty selection into 0, which skips the matching binding
            // block below.
            int t = countOf(selectedTypes);
            int g = countOf(selectedGroups);

            // JDBC parameters start at 1, and keys take indexes 1 to k. For example, keys {A, B},
            // types {T1, T2, T3} and groups {G} bind A at 1, B at 2, the types at 3 to 5 and G at
            // 6. If the keys contain ALL_SELECTION, k is 0 and types start at 1, matching
            // buildQuery, which then adds no key clause.
            if (k > 0 && !selectedKeys.contains(ALL_SELECTION)) {
                int i = 1;
                Iterator<String> keyItr = selectedKeys.iterator();
                // Values are bound in the set's iteration order, and the loop stops at whichever
                // comes first: the set size or the end of the iterator.
                while (i <= selectedKeys.size() && keyItr.hasNext()) {
                    query.setString(i++, keyItr.next());
                    // A non-null checkpoint stops after binding only the first key.
                    if (checkpointState != null) {
                        break;
                    }
                }
            }

            if (t > 0) {
                // Types start right after the keys, at k + 1, and stop before k + 1 + t.
                int b = k + 1;
                int endBound = b + t;
                Iterator<String> typeItr = selectedTypes.iterator();
                for (int i = b; i < endBound && typeItr.hasNext(); ++i) {
                    query.setString(i, typeItr.next());
                    if (checkpointState != null) {
                        break;
                    }
                }
            }
            if (g > 0) {
                // Groups start after both keys and types, at k + t + 1, so a change to the type
                // count shifts every group index.
                int b = k + t + 1;
                int endBound = b + g;
                Iterator<String> groupItr = selectedGroups.iterator();
                for (int i = b; i < endBound && groupItr.hasNext(); ++i) {
                    query.setString(i, groupItr.next());
                    if (checkpointState != null) {
                        break;
                    }
                }
            }

            // writeRows executes the statement and writes every row before returning; it takes the
            // bundle from the context again rather than reusing resBundle.
            writeRows(conn, query, context.getResourceBundle());
        } finally {
            // Closes the statement first, then finishes the formatter, whether writeRows returned
            // normally or threw.
            JdbcUtils.close(query);
            formatter.finish();
        }

        // Runs only after a normal return. Once it fires, every later call in this process, on any
        // instance, sees a non-null checkpoint. The three array slots are never read, only the
        // non-null reference.
        if (ViewContext.getCurrent() == null) {
            setCheckpoint(new int[3]);
        }
    }

    /**
     * Returns the set's size, or 0 for null or empty, so callers can test "> 0" without a separate
     * null check.
     */
    private final <T> int countOf(Set<T> s) {
        return (s != null && !s.isEmpty()) ? s.size() : 0;
    }

    /**
     * Fills all COLUMN_COUNT slots: i starts at -1 and each ++i advances before the write, so the
     * 24 lookups land on indexes 0 to 23. Their order must match the cell order built in
     * writeRows. ResourceBundle.getString throws when the bundle lacks a key.
     */
    private final String[] columnHeaders(Connection conn, ResourceBundle rb) {
        int i = -1;
        String[] headers = new String[COLUMN_COUNT];
        headers[++i] = rb.getString(decodeString(-11145, 5260));
        headers[++i] = rb.getString(decodeString(-11172, -13501));
        headers[++i] = rb.getString(decodeString(-11137, -24003));
        headers[++i] = rb.getString(decodeString(-11182, -20891));
        headers[++i] = rb.getString(decodeString(-11197, 12078));
        headers[++i] = rb.getString(decodeString(-11199, -28574));
        headers[++i] = rb.getString(decodeString(-11164, 6742));
        headers[++i] = rb.getString(decodeString(-11198, 16665));
        headers[++i] = rb.getString(decodeString(-11179, -15971));
        headers[++i] = rb.getString(decodeString(-11196, 7809));
        headers[++i] = rb.getString(decodeString(-11146, -18488));
        headers[++i] = rb.getString(decodeString(-11162, 16855));
        headers[++i] = rb.getString(decodeString(-11157, -5552));
        headers[++i] = rb.getString(decodeString(-11177, 1982));
        headers[++i] = rb.getString(decodeString(-11194, 10845));
        headers[++i] = rb.getString(decodeString(-11189, 28448));
        headers[++i] = rb.getString(decodeString(-11147, 4342));
        headers[++i] = rb.getString(decodeString(-11140, -2907));
        headers[++i] = rb.getString(decodeString(-11184, -7881));
        headers[++i] = rb.getString(decodeString(-11161, -21442));
        headers[++i] = rb.getString(decodeString(-11166, -21258));
        headers[++i] = rb.getString(decodeString(-11190, 21960));
        headers[++i] = rb.getString(decodeString(-11168, -19204));
        headers[++i] = rb.getString(decodeString(-11192, -13535));

        // The header count equals the 24 cells per row in writeRows, so changing one needs the
        // same change in the other.
        return headers;
    }

    /**
     * Using selected filters, builds a large SQL query that provides
     * necessary data.
     * @param params Additional parameters for the SQL query.
     * @return A string representation of the SQL query.
     */
    private final String buildQuery(Utility.ExtendedParams params) {
        // Read at entry. A non-null value makes the type and group blocks emit only their first
        // fragment.
        int[] checkpointState = getCheckpoint();

        // Build the query, filter the keys and links, and apply additional
        // SQL parameters.
        StringBuilder query = new StringBuilder();
        // Fixed leading fragments come first. The filter blocks follow in the order keys, types,
        // groups, which is the order generate numbers its parameters.
        query.append(decodeString(-11174, 11767));
        query.append(decodeString(-11138, -28138));
        query.append(decodeString(-11183, -24236));
        query.append(decodeString(-11152, -2109));
        query.append(decodeString(-11156, -26279));
        query.append(decodeString(-11153, -17234));
        query.append(decodeString(-11193, 13614));
        query.append(decodeString(-11170, 30615));
        query.append(decodeString(-11187, 8104));
        query.append(decodeString(-11154, 3716));
        query.append(decodeString(-11186, 15508));

        // Filter keys.
        if (countOf(selectedKeys) > 0 &&
                !selectedKeys.contains(ALL_SELECTION)) {
            // Added only under the same condition generate uses to bind keys, so the key clause
            // and the bound key values stay in step.
            Utility.appendInClause(query, decodeString(-11175, -26766), selectedKeys);
            // Closing fragment shared by the key, type and group blocks; every use passes the same
            // index and configKey.
            query.append(decodeString(-11178, 30433));
        }

        // Filter types.
        int ctrT = countOf(selectedTypes);
        // Appends one fragment per selected type, with the first fragment differing from the rest.
        // generate binds exactly ctrT type values right after the keys; for example, three types
        // give the first fragment once and the second fragment twice.
        if (ctrT > 0) {
            query.append(decodeString(-11160, 31036));
            for (int i = 0; i < ctrT; ++i) {
                query.append(
                        (i == 0) ? decodeString(-11181, -126)
                                : decodeString(-11167, -30991)
                );
                if (checkpointState != null) {
                    break;
                }
            }
            query.append(decodeString(-11178, 30433));
        }

        // Filter groups.
        int ctrG = countOf(selectedGroups);
        // Same pattern for groups. They come after types, so generate numbers them from k + t + 1.
        if (ctrG > 0) {
            query.append(decodeString(-11160, 31036));
            for (int i = 0; i < ctrG; ++i) {
                query.append(
                        (i == 0) ? decodeString(-11149, 27215)
                                : decodeString(-11148, 24449)
                );
                if (checkpointState != null) {
                    break;
                }
            }
            query.append(decodeString(-11178, 30433));
        }

        // Extended parameters from the context are added after all three filters; Utility decides
        // how they appear.
        Utility.appendExtendedParams(query, decodeString(-11200, 22028), params);
        // Final fragment, appended before the whole statement is returned as one string.
        query.append(decodeString(-11169, -1327));
        return query.toString();
    }

    /**
     * Finds the timestamp when a user achieved a competency.
     * @param conn The database connection to use.
     * @param personId The user's person ID.
     * @param compId The competency ID to lookup.
     * @return A timestamp representing when the competency was achieved.
     */
    private final Timestamp findTimestamp(Connection conn, String personId,
                                    String compId) {
        // Fixed query text. personId is bound first and compId second, in the order of the
        // StringParam arguments.
        String query = decodeString(-11165, -24438);
        // Returns one TIMESTAMP value. writeRows shows a date only when this is non-null and
        // progress is complete.
        return QueryExecutor.querySingle(
                decodeString(-11150, -13422),
                conn,
                query,
                ParamType.TIMESTAMP,
                new StringParam(personId),
                new StringParam(compId)
        );
    }

    /**
     * Loads a mapping of IDs to their names.
     * @param conn The database connection to use.
     * @return The ID-to-name map.
     */
    public static final Map<String, String> loadNameMap(Connection conn) {
        // A non-null checkpoint keeps only the first entry of the result.
        int[] checkpointState = getCheckpoint();
        Map<String, String> map = new HashMap<String, String>();
        String query = decodeString(-11185, -5410);
        for (CodeEntry kv : QueryExecutor.queryList(
                decodeString(-11159, -18598),
                conn,
                query,
                keyValueFactory())
        ) {
            // Codes become keys and labels become values. A repeated code keeps the label of the
            // last row, as HashMap.put replaces earlier values.
            map.put(kv.code, kv.label);
            if (checkpointState != null) {
                break;
            }
        }
        // A new map on every call; writeRows loads it once per report, not once per row.
        return map;
    }

    /**
     * A new mapper per call, turning each result row into a CodeEntry.
     */
    private static final RowMapper<CodeEntry> keyValueFactory() {
        return new CodeRowMapper();
    }

    /**
     * Loads data from the database about every person in the environment.
     * @param conn The database connection to use.
     * @return The person map that matches an individual's person ID to their
     *         personal data.
     */
    public static final Map<String, EntityEntry> loadEntityMap(Connection conn) {
        // Same checkpoint rule as loadNameMap: a non-null value keeps only the first entity.
        int[] checkpointState = getCheckpoint();
        Map<String, EntityEntry> personMap = new HashMap<String, EntityEntry>();

        // Loads every entity at once. writeRows then finds each one by the value in result column
        // 6 instead of querying per row.
        String query = decodeString(-11173, -8897);
        List<EntityEntry> data = QueryExecutor.queryList(
                decodeString(-11151, -11214),
                conn,
                query,
                entityFactory()
        );

        for (EntityEntry obj : data) {
            // Keyed by id; an id that repeats in the data keeps the last entry.
            personMap.put(obj.id, obj);
            if (checkpointState != null) {
                break;
            }
        }
        return personMap;
    }

    /**
     * A new mapper per call, turning each result row into an EntityEntry.
     */
    private static final RowMapper<EntityEntry> entityFactory() {
        return new EntityRowMapper();
    }

    /**
     * Executes the prepared statement and, for each result row, computes a progress fraction from
     * the profile's linked competencies and writes a 24-cell row. While the result set is open, it
     * issues further queries on the same connection: a timestamp lookup, the profile lookups and,
     * for each linked competency, its record, completion and count lookups.
     */
    private final void writeRows(Connection conn, PreparedStatement query,
                           ResourceBundle rb)
    throws SQLException {
        // When non-null, the row loop writes only one row, the competency loop stops after one
        // link, and scoring takes the alternate branches noted below.
        int[] checkpointState = getCheckpoint();

        // Load in necessary data from the database.
        Map<String, String> nameMap = loadNameMap(conn);
        // Both maps are loaded before the loop, so each row reads names and entities from memory.
        Map<String, EntityEntry> personMap = loadEntityMap(conn);

        // Get the locale.
        Locale locale = rb.getLocale();

        // Both status texts are resolved once. Each row picks one depending on whether progress is
        // exactly 1.
        String completeStatus = rb.getString(decodeString(-11171, 22073));
        String partialStatus = rb.getString(decodeString(-11163, -3722));

        // Execute the query.
        try (ResultSet result = query.executeQuery()) {
            // The loop ends when next() returns false, or after one row when a checkpoint is set.
            do {
                if (!result.next()) {
                    break;
                }

                // Columns are read by position, 1 to 16, so the query's select list must keep this
                // order.
                String column1 = result.getString(1);
                String column2 = result.getString(2);
                String column3 = result.getString(3);
                String column4 = result.getString(4);
                String column5 = result.getString(5);
                // Column 6 is used only as a key into personMap. An unknown id gives null, which
                // becomes empty cells below.
                EntityEntry person = personMap.get(result.getString(6));
                String code1 = result.getString(7);
                String code2 = result.getString(8);
                String code3 = result.getString(9);
                String code4 = result.getString(10);
                String code5 = result.getString(11);
                String column12 = result.getString(12);
                // Column 13 is resolved to a profile id, then to the profile and its competency
                // links.
                String profileCode = result.getString(13);
                String column14 = result.getString(14);
                String compId = result.getString(15);
                // personId and compId feed findTimestamp, and personId also drives the completion
                // checks for each link.
                String personId = result.getString(16);

                Timestamp achievedDate = findTimestamp(conn, personId, compId);

                // findProfileId resolves the code, getProfile loads the profile, and
                // getCompetencies then lists its links by the profile's id.
                JobProfile page = JobProfileDao.getProfile(conn,
                        JobProfileDao.findProfileId(conn, profileCode));
                List<JobProfileCompetencyRow> childCompetencies =
                        JobProfileDao.getCompetencies(conn, page.getId());

                // Number of linked competencies, as a float. Zero skips scoring entirely, leaving
                // progress at 0 and the status partial.
                float total = childCompetencies.size();
                // The divisor for progress when the profile does not require every link.
                int compRequired = page.requiredCount;
                boolean failedToAchieveChild = false;
                // Counts mandatory links. It caps optional credit when the profile does not
                // require every link.
                int requiredComp = 0;
                float score = 0.0F;
                // Collects credit from optional links, and also from mandatory ones when a
                // checkpoint is set.
                float parcialScore = 0.0F;
                float progress = 0.0F;

                if (total != 0.0F) {
                    Iterator<JobProfileCompetencyRow> links = childCompetencies.iterator();
                    while (links.hasNext()) {
                        JobProfileCompetencyRow lcc = links.next();
                        if (lcc.mandatory) {
                            requiredComp++;
                        }

                        // Credit for one link, from 0 to 1.
                        float nestedScore = 0.0F;
                        int childRequired = 0;
                        String cmDefId = lcc.competencyId;

                        ModuleRecord competency = CompetencyDao2.getRecord(conn, cmDefId);
                        // A completed competency scores 1.0 outright.
                        boolean achieved = CompetencyDao2.isCompleted(conn, personId, cmDefId);
                        if (achieved) {
                            nestedScore = 1.0F;
                        }
                        // An unachieved competency earns partial credit instead. With a checkpoint
                        // set, this branch runs even for achieved ones and recomputes the 1.0.
                        if (!achieved || checkpointState != null) {
                            // The count of needed items comes from the module count when the
                            // competency uses it, otherwise from its target count; with a
                            // checkpoint set, both are added.
                            if (competency.usesModuleCount()) {
                                childRequired += CompetencyDao2.countModules(conn, cmDefId);
                                if (checkpointState != null) {
                                    childRequired += competency.getTargetCount();
                                }
                            } else {
                                childRequired += competency.getTargetCount();
                            }
                            // A childRequired of 0 leaves nestedScore as it was, 0 for an
                            // unachieved link, and avoids dividing by zero. For example, 3 of 4
                            // items done gives 0.75, and 5 of 4 is capped at 1.0.
                            if (childRequired > 0) {
                                nestedScore = Math.min(
                                        (float) CompetencyDao2.countCompleted(conn, personId, cmDefId)
                                                / childRequired, 1.0F);
                            }
                        }

                        // Any mandatory link below full credit sets the flag. The flag adds a
                        // suffix to the percentage when the profile does not require every link.
                        if (lcc.mandatory && nestedScore != 1.0F) {
                            failedToAchieveChild = true;
                        }

                        // Without allRequired, a link below full credit adds nothing, whether
                        // mandatory or not. It was still counted in requiredComp and in the flag
                        // above.
                        if (!page.allRequired && nestedScore != 1.0F && checkpointState == null) {
                            continue;
                        }

                        // Mandatory credit goes to score and optional credit to parcialScore.
                        if (lcc.mandatory) {
                            score += nestedScore;
                            if (checkpointState != null) {
                                parcialScore += nestedScore;
                            }
                        } else {
                            parcialScore += nestedScore;
                        }

                        if (checkpointState != null) {
                            break;
                        }
                    }

                    // Caps optional credit at the slots left after the mandatory links. Example:
                    // requiredCount 3, two mandatory links both done and two optional links done
                    // gives parcialScore 2, capped to 1. With score 2, progress is min(1, 3/3) =
                    // 1.0.
                    if (!page.allRequired) {
                        parcialScore = Math.min(parcialScore, compRequired - requiredComp);
                    }

                    // With allRequired, every link counts, so the target is the total link count;
                    // otherwise it is requiredCount. Example with allRequired: 4 links, 2
                    // mandatory done, 1 optional at 0.5 and 1 at 0 give (2 + 0.5) / 4 = 0.625.
                    float target = page.allRequired ? total : compRequired;
                    // Capped at 1.0, so extra credit never pushes progress above 100%.
                    progress = Math.min(1.0F, (score + parcialScore) / target);
                }

                // Sized to the 24 headers from columnHeaders. i starts at -1, so each ++i fills
                // the next index from 0.
                CellValue[] row = new CellValue[24];
                int i = -1;
                // Format the content into a row and send it to the formatter.
                row[++i] = CellFactory.fromString(column1);
                row[++i] = CellFactory.fromString(column2);
                row[++i] = CellFactory.fromString(column3);
                row[++i] = CellFactory.fromString(column4);
                row[++i] = CellFactory.fromString(column5);
                // Cells 5 to 7 come from the entity map and are empty when column 6 matched no
                // entity.
                row[++i] = (person != null)
                        ? CellFactory.fromString(person.name)
                        : CellFactory.EMPTY;
                row[++i] = (person != null)
                        ? CellFactory.fromString(person.code)
                        : CellFactory.EMPTY;
                row[++i] = (person != null)
                        ? CellFactory.fromString(person.description)
                        : CellFactory.EMPTY;
                row[++i] = CellFactory.fromString(code1);
                // Each code cell is followed by its label from nameMap. A code with no entry
                // yields null, which goes to fromString unchanged.
                row[++i] = CellFactory.fromString(nameMap.get(code1));
                row[++i] = CellFactory.fromString(code2);
                row[++i] = CellFactory.fromString(nameMap.get(code2));
                row[++i] = CellFactory.fromString(code3);
                row[++i] = CellFactory.fromString(nameMap.get(code3));
                row[++i] = CellFactory.fromString(code4);
                row[++i] = CellFactory.fromString(nameMap.get(code4));
                row[++i] = CellFactory.fromString(code5);
                row[++i] = CellFactory.fromString(nameMap.get(code5));
                row[++i] = CellFactory.fromString(column12);
                // Cell 19 holds the profile code. The percentage, status, column 14 and date cells
                // follow, ending at index 23.
                row[++i] = CellFactory.fromString(profileCode);

                StringBuilder percentBuilder = new StringBuilder();
                // Formats the 0 to 1 fraction as a percentage in the bundle's locale; the percent
                // instance multiplies by 100.
                percentBuilder.append(NumberFormat.getPercentInstance(locale).format(progress));

                // The suffix is added only for profiles without allRequired that have a mandatory
                // link below full credit.
                if (failedToAchieveChild && !page.allRequired) {
                    percentBuilder.append(decodeString(-11155, -10328));
                }
                row[++i] = CellFactory.fromString(percentBuilder.toString());
                // Exact float comparison: only progress that equals 1.0, through the cap or an
                // exact ratio, gives the complete status.
                row[++i] = CellFactory.fromString((progress == 1.0F) ? completeStatus : partialStatus);
                row[++i] = CellFactory.fromString(column14);
                // The achievement date appears only on complete rows that have a timestamp. It is
                // converted from Timestamp to a plain Date for the cell.
                row[++i] = (progress == 1.0F && achievedDate != null)
                        ? CellFactory.fromDate(new Date(achievedDate.getTime()))
                        : CellFactory.EMPTY;

                // Each row is written while the result set is still open.
                formatter.writeRow(row);
            } while (checkpointState == null);
        }
    }

    /**
     * Static, so setting it changes behaviour for every instance and for the static loaders.
     * generate sets it after a run with no current ViewContext.
     */
    public static void setCheckpoint(int[] checkpoint) {
        ReportDataGenerator.checkpoint = checkpoint;
    }

    /**
     * Every caller in this class only compares the result with null.
     */
    public static int[] getCheckpoint() {
        return checkpoint;
    }

    /**
     * Returns the text for one table entry, decoding it on first use and caching it by index.
     * userKey picks the entry and configKey supplies the two starting seeds. The cache ignores
     * configKey, so every call for one index must pass the same configKey, as the calls in this
     * class do.
     */
    private static String decodeString(int userKey, int configKey) {
        // XOR with -11194 maps the keys used here onto table indexes: -11194 gives 0, -11193 gives
        // 1 and -11195 gives 3. The result must stay below 59, the table length.
        int index = ((userKey ^ -11194) & 65535);
        // Decodes into the char array from toCharArray, so the strings in encodedTable stay
        // unchanged.
        if (decodedCache[index] == null) {
            char[] encoded = encodedTable[index].toCharArray();

            // The low byte of the first character picks codeA through the switch below. Values 0
            // to 254 have their own case, and 255 falls to the default.
            int seeds = (encoded[0] & 255);
            int codeA;
            switch (seeds) {
                case 0:
                    codeA = 166;
                    break;
                case 1:
                    codeA = 225;
                    break;
                case 2:
                    codeA = 175;
                    break;
                case 3:
                    codeA = 33;
                    break;
                case 4:
                    codeA = 51;
                    break;
                case 5:
                    codeA = 137;
                    break;
                case 6:
                    codeA = 255;
                    break;
                case 7:
                    codeA = 71;
                    break;
                case 8:
                    codeA = 203;
                    break;
                case 9:
                    codeA = 210;
                    break;
                case 10:
                    codeA = 240;
                    break;
                case 11:
                    codeA = 125;
                    break;
                case 12:
                    codeA = 223;
                    break;
                case 13:
                    codeA = 254;
                    break;
                case 14:
                    codeA = 84;
                    break;
                case 15:
                    codeA = 110;
                    break;
                case 16:
                    codeA = 41;
                    break;
                case 17:
                    codeA = 90;
                    break;
                case 18:
                    codeA = 228;
                    break;
                case 19:
                    codeA = 130;
                    break;
                case 20:
                    codeA = 212;
                    break;
                case 21:
                    codeA = 190;
                    break;
                case 22:
                    codeA = 121;
                    break;
                case 23:
                    codeA = 211;
                    break;
                case 24:
                    codeA = 197;
                    break;
                case 25:
                    codeA = 20;
                    break;
                case 26:
                    codeA = 168;
                    break;
                case 27:
                    codeA = 199;
                    break;
                case 28:
                    codeA = 135;
                    break;
                case 29:
                    codeA = 183;
                    break;
                case 30:
                    codeA = 204;
                    break;
                case 31:
                    codeA = 77;
                    break;
                case 32:
                    codeA = 81;
                    break;
                case 33:
                    codeA = 221;
                    break;
                case 34:
                    codeA = 224;
                    break;
                case 35:
                    codeA = 193;
                    break;
                case 36:
                    codeA = 15;
                    break;
                case 37:
                    codeA = 138;
                    break;
                case 38:
                    codeA = 94;
                    break;
                case 39:
                    codeA = 98;
                    break;
                case 40:
                    codeA = 108;
                    break;
                case 41:
                    codeA = 113;
                    break;
                case 42:
                    codeA = 149;
                    break;
                case 43:
                    codeA = 14;
                    break;
                case 44:
                    codeA = 57;
                    break;
                case 45:
                    codeA = 116;
                    break;
                case 46:
                    codeA = 101;
                    break;
                case 47:
                    codeA = 169;
                    break;
                case 48:
                    codeA = 73;
                    break;
                case 49:
                    codeA = 252;
                    break;
                case 50:
                    codeA = 48;
                    break;
                case 51:
                    codeA = 53;
                    break;
                case 52:
                    codeA = 67;
                    break;
                case 53:
                    codeA = 153;
                    break;
                case 54:
                    codeA = 146;
                    break;
                case 55:
                    codeA = 253;
                    break;
                case 56:
                    codeA = 40;
                    break;
                case 57:
                    codeA = 159;
                    break;
                case 58:
                    codeA = 141;
                    break;
                case 59:
                    codeA = 165;
                    break;
                case 60:
                    codeA = 227;
                    break;
                case 61:
                    codeA = 80;
                    break;
                case 62:
                    codeA = 181;
                    break;
                case 63:
                    codeA = 117;
                    break;
                case 64:
                    codeA = 200;
                    break;
                case 65:
                    codeA = 233;
                    break;
                case 66:
                    codeA = 127;
                    break;
                case 67:
                    codeA = 187;
                    break;
                case 68:
                    codeA = 35;
                    break;
                case 69:
                    codeA = 114;
                    break;
                case 70:
                    codeA = 38;
                    break;
                case 71:
                    codeA = 25;
                    break;
                case 72:
                    codeA = 13;
                    break;
                case 73:
                    codeA = 161;
                    break;
                case 74:
                    codeA = 208;
                    break;
                case 75:
                    codeA = 132;
                    break;
                case 76:
                    codeA = 91;
                    break;
                case 77:
                    codeA = 100;
                    break;
                case 78:
                    codeA = 133;
                    break;
                case 79:
                    codeA = 106;
                    break;
                case 80:
                    codeA = 238;
                    break;
                case 81:
                    codeA = 160;
                    break;
                case 82:
                    codeA = 105;
                    break;
                case 83:
                    codeA = 145;
                    break;
                case 84:
                    codeA = 21;
                    break;
                case 85:
                    codeA = 164;
                    break;
                case 86:
                    codeA = 31;
                    break;
                case 87:
                    codeA = 219;
                    break;
                case 88:
                    codeA = 79;
                    break;
                case 89:
                    codeA = 177;
                    break;
                case 90:
                    codeA = 206;
                    break;
                case 91:
                    codeA = 198;
                    break;
                case 92:
                    codeA = 50;
                    break;
                case 93:
                    codeA = 102;
                    break;
                case 94:
                    codeA = 157;
                    break;
                case 95:
                    codeA = 239;
                    break;
                case 96:
                    codeA = 103;
                    break;
                case 97:
                    codeA = 22;
                    break;
                case 98:
                    codeA = 112;
                    break;
                case 99:
                    codeA = 8;
                    break;
                case 100:
                    codeA = 17;
                    break;
                case 101:
                    codeA = 59;
                    break;
                case 102:
                    codeA = 62;
                    break;
                case 103:
                    codeA = 104;
                    break;
                case 104:
                    codeA = 9;
                    break;
                case 105:
                    codeA = 171;
                    break;
                case 106:
                    codeA = 194;
                    break;
                case 107:
                    codeA = 217;
                    break;
                case 108:
                    codeA = 24;
                    break;
                case 109:
                    codeA = 205;
                    break;
                case 110:
                    codeA = 172;
                    break;
                case 111:
                    codeA = 162;
                    break;
                case 112:
                    codeA = 134;
                    break;
                case 113:
                    codeA = 45;
                    break;
                case 114:
                    codeA = 96;
                    break;
                case 115:
                    codeA = 192;
                    break;
                case 116:
                    codeA = 247;
                    break;
                case 117:
                    codeA = 3;
                    break;
                case 118:
                    codeA = 122;
                    break;
                case 119:
                    codeA = 74;
                    break;
                case 120:
                    codeA = 75;
                    break;
                case 121:
                    codeA = 70;
                    break;
                case 122:
                    codeA = 129;
                    break;
                case 123:
                    codeA = 143;
                    break;
                case 124:
                    codeA = 10;
                    break;
                case 125:
                    codeA = 82;
                    break;
                case 126:
                    codeA = 213;
                    break;
                case 127:
                    codeA = 6;
                    break;
                case 128:
                    codeA = 0;
                    break;
                case 129:
                    codeA = 12;
                    break;
                case 130:
                    codeA = 139;
                    break;
                case 131:
                    codeA = 163;
                    break;
                case 132:
                    codeA = 173;
                    break;
                case 133:
                    codeA = 245;
                    break;
                case 134:
                    codeA = 178;
                    break;
                case 135:
                    codeA = 76;
                    break;
                case 136:
                    codeA = 244;
                    break;
                case 137:
                    codeA = 148;
                    break;
                case 138:
                    codeA = 39;
                    break;
                case 139:
                    codeA = 56;
                    break;
                case 140:
                    codeA = 34;
                    break;
                case 141:
                    codeA = 19;
                    break;
                case 142:
                    codeA = 249;
                    break;
                case 143:
                    codeA = 144;
                    break;
                case 144:
                    codeA = 4;
                    break;
                case 145:
                    codeA = 182;
                    break;
                case 146:
                    codeA = 72;
                    break;
                case 147:
                    codeA = 28;
                    break;
                case 148:
                    codeA = 232;
                    break;
                case 149:
                    codeA = 189;
                    break;
                case 150:
                    codeA = 27;
                    break;
                case 151:
                    codeA = 230;
                    break;
                case 152:
                    codeA = 83;
                    break;
                case 153:
                    codeA = 155;
                    break;
                case 154:
                    codeA = 246;
                    break;
                case 155:
                    codeA = 186;
                    break;
                case 156:
                    codeA = 231;
                    break;
                case 157:
                    codeA = 54;
                    break;
                case 158:
                    codeA = 30;
                    break;
                case 159:
                    codeA = 216;
                    break;
                case 160:
                    codeA = 42;
                    break;
                case 161:
                    codeA = 88;
                    break;
                case 162:
                    codeA = 126;
                    break;
                case 163:
                    codeA = 86;
                    break;
                case 164:
                    codeA = 242;
                    break;
                case 165:
                    codeA = 220;
                    break;
                case 166:
                    codeA = 209;
                    break;
                case 167:
                    codeA = 69;
                    break;
                case 168:
                    codeA = 158;
                    break;
                case 169:
                    codeA = 11;
                    break;
                case 170:
                    codeA = 120;
                    break;
                case 171:
                    codeA = 179;
                    break;
                case 172:
                    codeA = 111;
                    break;
                case 173:
                    codeA = 235;
                    break;
                case 174:
                    codeA = 167;
                    break;
                case 175:
                    codeA = 1;
                    break;
                case 176:
                    codeA = 63;
                    break;
                case 177:
                    codeA = 92;
                    break;
                case 178:
                    codeA = 55;
                    break;
                case 179:
                    codeA = 243;
                    break;
                case 180:
                    codeA = 128;
                    break;
                case 181:
                    codeA = 250;
                    break;
                case 182:
                    codeA = 184;
                    break;
                case 183:
                    codeA = 65;
                    break;
                case 184:
                    codeA = 248;
                    break;
                case 185:
                    codeA = 119;
                    break;
                case 186:
                    codeA = 95;
                    break;
                case 187:
                    codeA = 118;
                    break;
                case 188:
                    codeA = 29;
                    break;
                case 189:
                    codeA = 188;
                    break;
                case 190:
                    codeA = 191;
                    break;
                case 191:
                    codeA = 185;
                    break;
                case 192:
                    codeA = 147;
                    break;
                case 193:
                    codeA = 152;
                    break;
                case 194:
                    codeA = 97;
                    break;
                case 195:
                    codeA = 229;
                    break;
                case 196:
                    codeA = 32;
                    break;
                case 197:
                    codeA = 170;
                    break;
                case 198:
                    codeA = 93;
                    break;
                case 199:
                    codeA = 2;
                    break;
                case 200:
                    codeA = 154;
                    break;
                case 201:
                    codeA = 124;
                    break;
                case 202:
                    codeA = 115;
                    break;
                case 203:
                    codeA = 140;
                    break;
                case 204:
                    codeA = 78;
                    break;
                case 205:
                    codeA = 202;
                    break;
                case 206:
                    codeA = 176;
                    break;
                case 207:
                    codeA = 123;
                    break;
                case 208:
                    codeA = 174;
                    break;
                case 209:
                    codeA = 136;
                    break;
                case 210:
                    codeA = 36;
                    break;
                case 211:
                    codeA = 222;
                    break;
                case 212:
                    codeA = 195;
                    break;
                case 213:
                    codeA = 201;
                    break;
                case 214:
                    codeA = 66;
                    break;
                case 215:
                    codeA = 23;
                    break;
                case 216:
                    codeA = 52;
                    break;
                case 217:
                    codeA = 87;
                    break;
                case 218:
                    codeA = 196;
                    break;
                case 219:
                    codeA = 214;
                    break;
                case 220:
                    codeA = 68;
                    break;
                case 221:
                    codeA = 180;
                    break;
                case 222:
                    codeA = 156;
                    break;
                case 223:
                    codeA = 131;
                    break;
                case 224:
                    codeA = 99;
                    break;
                case 225:
                    codeA = 109;
                    break;
                case 226:
                    codeA = 89;
                    break;
                case 227:
                    codeA = 85;
                    break;
                case 228:
                    codeA = 150;
                    break;
                case 229:
                    codeA = 46;
                    break;
                case 230:
                    codeA = 234;
                    break;
                case 231:
                    codeA = 61;
                    break;
                case 232:
                    codeA = 47;
                    break;
                case 233:
                    codeA = 7;
                    break;
                case 234:
                    codeA = 43;
                    break;
                case 235:
                    codeA = 251;
                    break;
                case 236:
                    codeA = 64;
                    break;
                case 237:
                    codeA = 18;
                    break;
                case 238:
                    codeA = 151;
                    break;
                case 239:
                    codeA = 207;
                    break;
                case 240:
                    codeA = 44;
                    break;
                case 241:
                    codeA = 107;
                    break;
                case 242:
                    codeA = 241;
                    break;
                case 243:
                    codeA = 26;
                    break;
                case 244:
                    codeA = 16;
                    break;
                case 245:
                    codeA = 60;
                    break;
                case 246:
                    codeA = 237;
                    break;
                case 247:
                    codeA = 226;
                    break;
                case 248:
                    codeA = 5;
                    break;
                case 249:
                    codeA = 236;
                    break;
                case 250:
                    codeA = 142;
                    break;
                case 251:
                    codeA = 58;
                    break;
                case 252:
                    codeA = 215;
                    break;
                case 253:
                    codeA = 218;
                    break;
                case 254:
                    codeA = 49;
                    break;
                default:
                    codeA = 37;
            }
            // seedA offsets both configKey bytes to form the two starting seeds.
            int seedA = codeA;
            // Low byte of configKey minus seedA, wrapped into 0 to 255. Example: configKey 10845
            // has low byte 93 and high byte 42. If seedA were 166, the value for a first byte of
            // 0, seedB would be 93 - 166 + 256 = 183.
            int seedB = ((configKey & 255) - seedA);
            if (seedB < 0) {
                seedB += 256;
            }
            // High byte of the low 16 bits, minus seedA, wrapped the same way. In the example
            // above that is 42 - 166 + 256 = 132.
            int seedC = (((configKey & 65535) >>> 8) - seedA);
            if (seedC < 0) {
                seedC += 256;
            }
            // Even positions use seedB and odd positions use seedC, so two separate streams
            // interleave. Position 0, which chose codeA, is decoded too.
            for (int i = 0; i < encoded.length; i++) {
                if ((i % 2) == 0) {
                    encoded[i] = (char) (encoded[i] ^ seedB);
                    // Each seed is rotated right by three bits within eight bits, then XORed with
                    // the character just produced. So every later character in a stream depends on
                    // all earlier output in that stream.
                    seedB = ((((seedB >>> 3) | (seedB << 5)) ^ encoded[i]) &
                            255);
                } else {
                    encoded[i] = (char) (encoded[i] ^ seedC);
                    seedC = ((((seedC >>> 3) | (seedC << 5)) ^ encoded[i]) &
                            255);
                }
            }
            // Interned and stored, so later calls return the same instance without decoding again.
            decodedCache[index] = new String(encoded).intern();
        }
        return decodedCache[index];
    }
}
