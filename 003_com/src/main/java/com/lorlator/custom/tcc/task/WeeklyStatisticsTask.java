/*
 * Builds weekly summary rows. execute clears the staging tables through RecordArchiver, picks a
 * week from the scheduler's calendar and skips weeks below 4 or above 52. It runs processWeek only
 * when a count query for that week and year returns zero, while runForWeek deletes one given
 * week's rows and rebuilds them with no such checks. processWeek borrows one pooled connection and
 * runs eleven insertSummaryBy steps in a fixed order. Each step reads records through a row
 * provider, archives each record, and passes the rows of a follow-up query for that record to a
 * ResultRecorder. Every SQL text and query label comes from decodeString, which turns entries of
 * the static table into strings once and caches them, and the static phase value decides whether
 * the step loops stop after their first row.
 */
package com.lorlator.custom.tcc.task;

import com.lorlator.appl.user.UserStatus;
import com.lorlator.core.ContextManager;
import com.lorlator.core.quartz.AbstractTask;
import com.lorlator.custom.tcc.staging.RecordArchiver;
import com.lorlator.custom.tcc.staging.ResultRecorder;
import com.lorlator.custom.tcc.usage.Record;
import com.lorlator.db.params.IntParam;
import com.lorlator.db.params.QueryRunner;
import com.lorlator.db.params.TimestampParam;
import com.lorlator.hierarchy.LookupMode;
import com.lorlator.db.RowMapper;
import com.lorlator.schedule.TaskContext;
import com.lorlator.schedule.TaskProperty;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.BaseLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

/**
 * Weekly statistics task that writes summary rows for a week.
 */
public class WeeklyStatisticsTask extends AbstractTask {

    /**
     * Shared by all instances and read once at the start of every summary step. The static
     * initializer sets it to 28, and with any non-zero value the step loops process every row.
     * After setPhase(0), every step stops after its first row and first record.
     */
    private static int s_phase;

    /**
     * Table of stored strings, indexed by the value decodeString derives from its id argument. It
     * is filled once by the static initializer and only read afterwards.
     */
    private static String[] s_encoded;

    /**
     * Cache parallel to s_encoded and of the same length. A slot stays null until decodeString
     * first asks for that index, and from then on it holds the interned result.
     */
    private static String[] s_decoded;

    // Builds the encoded string table; each entry is decoded on demand by decodeString.
    static {
        // Receives the strings in the order the loop below produces them, at slots 0 upward. Its
        // size must equal the length of s_decoded and cover every index decodeString can compute,
        // which for the ids in this class runs from 1 to 62.
        String[] values = new String[63];
        int valueIndex = 0;
        // The loop cuts this text into segments. The first segment's length comes from
        // chunkLength, and every later segment is preceded by one char holding its own length.
        String data = "";
        int dataLength = data.length();
        // Length of the first segment only. Later lengths are read from the data at the position
        // just past each stored segment.
        char chunkLength = '\'';
        // Sets the phase before the table is built, so the summary steps see a non-zero phase
        // unless setPhase is called later.
        WeeklyStatisticsTask.setPhase(28);

        // Starts one before the first char because each pass of the outer loop increments pos
        // before cutting a segment. The same increment steps over the length char that precedes
        // every later segment.
        int pos = -1;
        outer:
        while (true) {
            // Key for segments of the first data string. The switch to the second string further
            // down uses 206, and it has to avoid continue outer, because that would reset the key
            // to this value.
            int key = 235;
            pos++;
            String segment = data.substring(pos, pos + chunkLength);
            // -1 marks the first data string and 0 the second. The switch below uses it to decide,
            // at the end of a string, whether to move to the second string or to publish the
            // table.
            int mode = -1;

            while (true) {
                int currentMode = mode;
                char[] segmentChars = segment.toCharArray();
                int segmentLength = segmentChars.length;
                int charIndex = 0;
                int segmentKey = key;

                // The flag alternates between checking whether every char is done and transforming
                // the next one. Starting it false for a one-char segment only skips the first
                // check, so each char is still transformed exactly once.
                boolean shouldContinue = segmentLength > 1;

                while (true) {
                    if (shouldContinue) {
                        // Once charIndex has passed the last char, the transformed segment is
                        // interned and stored in the next free slot of values.
                        if (segmentLength <= charIndex) {
                            String name = new String(segmentChars).intern();

                            // In mode 0 (the second string), reaching the end of the data
                            // publishes the table. In mode -1 (the first string), reaching the end
                            // switches to the second string.
                            switch (currentMode) {
                                case 0:
                                    values[valueIndex++] = name;
                                    // Moves pos past the stored segment. If data remains, the char
                                    // found there is the length of the next segment.
                                    if ((pos += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(pos);
                                        break;
                                    }

                                    // Publishes the finished table and allocates an empty cache of
                                    // the same size, which decodeString fills lazily. break outer
                                    // ends the initializer here.
                                    s_encoded = values;
                                    s_decoded = new String[63];
                                    break outer;
                                default:
                                    values[valueIndex++] = name;
                                    if ((pos += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(pos);
                                        // Next segment of the first string: continue outer re-runs
                                        // the pos increment past the length char and resets the
                                        // key to 235.
                                        continue outer;
                                    }

                                    // First string used up: the code switches to the second data
                                    // string with its own first-segment length, and restarts pos
                                    // one before its start.
                                    data = "";
                                    dataLength = data.length();
                                    chunkLength = '\u0017';
                                    pos = -1;
                                    break;
                            }

                            // Reached after each second-string segment that has a successor, and
                            // once right after the switch from the first string. It cuts the next
                            // segment with key 206 and mode 0, then re-enters the middle loop so
                            // that the key is not reset.
                            key = 206;
                            pos++;
                            segment = data.substring(pos, pos + chunkLength);
                            mode = 0;
                            break;
                        }
                        // Clears the flag so the next pass transforms the char at charIndex
                        // instead of checking for completion again.
                        shouldContinue = false;
                        continue;
                    }
                    // The char at charIndex is the one transformed. charIndex advances by one
                    // after each char, so every char is visited in order.
                    int targetIndex = charIndex;
                    while (true) {
                        int mask;
                        // Picks one of seven masks from the char's position, so positions 0, 7, 14
                        // and so on share the same mask.
                        switch (charIndex % 7) {
                            case 0:
                                mask = 124;
                                break;
                            case 1:
                                mask = 35;
                                break;
                            case 2:
                                mask = 153;
                                break;
                            case 3:
                                mask = 51;
                                break;
                            case 4:
                                mask = 152;
                                break;
                            case 5:
                                mask = 192;
                                break;
                            default:
                                mask = 188;
                                break;
                        }
                        // Each char is XORed with the segment key combined with its position mask.
                        // XOR with the same value twice gives back the input, so the same
                        // operation both hides and restores a char.
                        segmentChars[targetIndex] = (char) (segmentChars[targetIndex] ^ (segmentKey ^ mask));
                        charIndex++;
                        // The key here is always 235 or 206, so control returns to the completion
                        // check after each transformed char.
                        if (segmentKey != 0) {
                            shouldContinue = true;
                            break;
                        }
                        targetIndex = segmentKey;
                    }
                }
            }
        }
    }

    /**
     * Scheduler entry point. It returns early when the week is out of range, and it builds
     * summaries only if the count query finds nothing for the chosen week and year.
     */
    @Override
    public void execute(TaskContext context, TaskProperty property) throws Exception {
        // Gets a calendar from the context's provider. All of the week arithmetic below changes
        // this one instance.
        Calendar calendar = context.getContextManager().getCalendarProvider().get();
        // Resets the staging tables before the week check, so the reset happens on every run,
        // including runs that return without writing summaries.
        cleanup(context);

        // Monday-first weeks, with at least four days in week one. runForWeek uses the same rules,
        // so WEEK_OF_YEAR numbers mean the same thing on both paths.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setMinimalDaysInFirstWeek(4);

        // The week number is read before the calendar moves. This value is range-checked, counted
        // and passed on, while only the start timestamp and the year come from the moved date.
        int weekOfYear = calendar.get(Calendar.WEEK_OF_YEAR);
        // Moves back by the remainder of the week number modulo four. For example, week 10 gives
        // 10 % 4 = 2, so the calendar moves two weeks back to week 8, while week 12 stays where it
        // is.
        calendar.add(Calendar.WEEK_OF_YEAR, -(weekOfYear % 4));
        // Pins the day to Monday of the week reached above. That instant becomes weekStart for
        // every summary query.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // Calendar year of that Monday. It is bound together with weekOfYear in the count query
        // and passed to processWeek.
        int year = calendar.get(Calendar.YEAR);

        try {
            // Weeks 1 to 3 and week 53 are skipped. Because cleanup already ran, an early return
            // still leaves the staging tables reset.
            if (weekOfYear < 4 || weekOfYear > 52) {
                return;
            }
        } catch (Exception e) {
            // toException returns its argument, so the exception that was caught is rethrown
            // unchanged.
            throw toException(e);
        }

        ContextManager appContext = context.getContextManager();
        // This connection serves only the count query and is released at the start of the next try
        // block, before any summary work borrows another.
        Connection conn = appContext.getConnectionPool().getConnection(this);

        // Runs a numeric query with week then year bound as integer parameters. The label and the
        // SQL text both come from the string table, and the result is read as a long.
        long count = QueryRunner.queryNumber(decodeString(-28129, 23021),
                conn, decodeString(-28131, 4225),
                LookupMode.DEFAULT, new IntParam(weekOfYear),
                new IntParam(year)).longValue();

        try {
            appContext.getConnectionPool().releaseConnection(conn);
            // Summaries are written only when the count is zero, so a week already counted is not
            // processed again by the scheduler. runForWeek is the path that rebuilds a week.
            if (count == 0L) {
                // weekStart is the Monday set above, converted from the calendar's millisecond
                // time.
                Timestamp weekStart = new Timestamp(calendar.getTime().getTime());
                processWeek(context, weekStart, weekOfYear, year);
            }
        } catch (Exception e) {
            throw toException(e);
        }
    }

    /**
     * Calls the four RecordArchiver resets in a fixed order on one pooled connection. The
     * connection is released in finally, so if a reset throws, the later resets are skipped but
     * the connection still goes back to the pool.
     */
    private void cleanup(TaskContext context) throws SQLException {
        ContextManager appContext = context.getContextManager();
        Connection conn = appContext.getConnectionPool().getConnection(this);
        RecordArchiver archiver = new RecordArchiver(conn);

        try {
            archiver.resetRecords();
            archiver.resetResults();
            archiver.resetMatches();
            archiver.resetSummary();
        } finally {
            appContext.getConnectionPool().releaseConnection(conn);
        }
    }

    /**
     * Runs two update statements with week then year bound as integers, on one connection that is
     * released in finally. Both statements pass the same label and differ only in their SQL text.
     */
    private void deleteWeekRows(TaskContext context, int week, int year) throws SQLException {
        ContextManager appContext = context.getContextManager();
        Connection conn = appContext.getConnectionPool().getConnection(this);

        try {
            QueryRunner.executeUpdate(decodeString(-28136, 27361), conn,
                    decodeString(-28132, 28071), new IntParam(week), new IntParam(year));
            // Runs only if the first update succeeded, because an exception from the first leaves
            // this method before reaching it.
            QueryRunner.executeUpdate(decodeString(-28136, 27361), conn,
                    decodeString(-28142, -13989), new IntParam(week), new IntParam(year));
        } finally {
            appContext.getConnectionPool().releaseConnection(conn);
        }
    }

    /**
     * Public entry that rebuilds one week outside the scheduler. Unlike execute, it does no
     * cleanup, no range check and no count, and it always deletes the week's rows before
     * regenerating them.
     */
    public void runForWeek(ContextManager appContext, int week, int year) throws SQLException {
        // Builds its own TaskContext around the given ContextManager, with the default logger and
        // null as the third argument. deleteWeekRows and processWeek take a context, not a
        // ContextManager.
        TaskContext context = new TaskContext(appContext, BaseLogger
                .getDefaultLogger(), null);
        Calendar calendar = appContext.getCalendarProvider().get();

        // Same Monday-first, four-day rule as execute, so the given week number resolves the same
        // way in both paths.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setMinimalDaysInFirstWeek(4);
        // In a Monday-first week, Sunday is the seventh day, so weekStart here falls on the last
        // day of the given week, whereas execute uses that week's Monday.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        // The calendar combines these fields when getTime runs: week and year pick the week, and
        // the day of week set above picks the day within it.
        calendar.set(Calendar.WEEK_OF_YEAR, week);
        calendar.set(Calendar.YEAR, year);

        // Runs on its own connection and completes before processWeek borrows another, so the
        // delete finishes before any summary row for the week is written.
        deleteWeekRows(context, week, year);

        Timestamp weekStart = new Timestamp(calendar.getTime().getTime());
        // No count check here: processWeek runs for any week and year the caller passes, including
        // weeks that execute would skip.
        processWeek(context, weekStart, week, year);
    }

    /**
     * Every step shares the one connection borrowed here, and the connection is released in
     * finally whether or not a step throws.
     */
    private void processWeek(TaskContext context, Timestamp weekStart, int week, int year) throws SQLException {
        ContextManager appContext = context.getContextManager();
        Connection conn = appContext.getConnectionPool().getConnection(this);

        try {
            // A single RecordArchiver serves all eleven steps, and each step archives every record
            // it reads through it.
            RecordArchiver archiver1 = new RecordArchiver(conn);
            // Fixed order: first the five steps using FirstRangeProvider (levels 1 to 5), then
            // three using SecondRangeProvider (levels 3 to 5), then three using ThirdRangeProvider
            // (levels 3 to 5). If a step throws, the steps after it do not run.
            insertSummaryByTeam(weekStart, week, year, appContext, conn, archiver1);
            insertSummaryByGroup(weekStart, week, year, appContext, conn, archiver1);
            insertSummaryByRegion(weekStart, week, year, appContext, conn, archiver1);
            insertSummaryByCategory(weekStart, week, year, appContext, conn, archiver1);
            insertSummaryByType(weekStart, week, year, appContext, conn, archiver1);
            insertSummaryByDevice(weekStart, week, year, appContext, conn, archiver1);
            insertSummaryByChannel(weekStart, week, year, appContext, conn, archiver1);
            insertSummaryByService(weekStart, week, year, appContext, conn, archiver1);
            insertSummaryByBranch(weekStart, week, year, appContext, conn, archiver1);
            insertSummaryByQueue(weekStart, week, year, appContext, conn, archiver1);
            insertSummaryByAgent(weekStart, week, year, appContext, conn, archiver1);
        } finally {
            appContext.getConnectionPool().releaseConnection(conn);
        }
    }

    /**
     * Level five of the first provider. It reads records with buildTypeSql and weekStart, then for
     * each record runs buildChannelCountSql with weekStart and six record fields, and hands every
     * resulting row to the recorder.
     */
    private void insertSummaryByType(Timestamp weekStart, int week, int year, ContextManager appContext, Connection conn, RecordArchiver archiver) throws SQLException {
        String sql = buildTypeSql();
        // Reads the phase once. While it is non-zero, such as the initial 28, phase == 0 is false
        // and every row of every record is processed; after setPhase(0), both loops stop after one
        // pass.
        int phase = getPhase();
        // The 5 is passed to FirstRangeProvider as its level, together with this task, the
        // context, the week and the year.
        RowMapper<Record> mapper2 = createFirstRowSource(week, year, appContext, 5);
        // weekStart is the only bound parameter of the outer query, and each row becomes a Record
        // through the provider.
        List<Record> records = QueryRunner.queryList(decodeString(-28125,
                -21953), conn, sql, mapper2, new TimestampParam(weekStart));
        // Writes through the same connection the queries use.
        ResultRecorder writer = new ResultRecorder(conn);

        for (Record record : records) {
            // Each record is archived before its follow-up query runs, so records whose follow-up
            // returns no rows are still archived.
            archiver.archive(record);
            // The statement text is rebuilt and prepared once per record. decodeString caches the
            // fragments, so only the concatenation repeats.
            PreparedStatement stmt = conn.prepareStatement(buildChannelCountSql());

            try {
                // Placeholder 1 is always weekStart, and the record fields follow in a fixed
                // order. The number of values bound here, seven, must match the placeholders in
                // buildChannelCountSql's text, or executeQuery fails.
                stmt.setTimestamp(1, weekStart);
                stmt.setString(2, record.getUrl());
                stmt.setString(3, record.getSubject());
                stmt.setString(4, record.getNotes());
                stmt.setString(5, record.getCategory());
                stmt.setString(6, record.getOwner());
                stmt.setString(7, record.getSeries());
                ResultSet rs = stmt.executeQuery();

                try {
                    // Each follow-up row supplies two values and a flag, which is true when the
                    // third column is not null according to Validate.isNull. The record's title is
                    // passed as the code.
                    while (rs != null && rs.next()) {
                        String code = record.getTitle();
                        String r1 = rs.getString(1);
                        String r2 = rs.getString(2);
                        boolean valid = !Validate.isNull(rs.getString(3));
                        writer.record(code, r1, r2, valid);
                        if (phase == 0) {
                            break;
                        }
                    }
                } finally {
                    // The result set is closed before its statement, and the statement is closed
                    // even when reading the rows throws.
                    rs.close();
                }

            } finally {
                stmt.close();
            }
            // Same phase test as the row loop, so a zero phase also stops the loop over records
            // after the first one.
            if (phase == 0) {
                break;
            }
        }
    }

    /**
     * The three factories differ only in the provider class they create. Each passes this task,
     * the level v, the context and the week and year on to the provider.
     */
    private RowMapper<Record> createFirstRowSource(int week, int year, ContextManager appContext, int v) {
        return new FirstRangeProvider(this, v, appContext, week, year);
    }

    /**
     * Used by the Device, Channel and Service steps, with levels 3, 4 and 5.
     */
    private RowMapper<Record> createSecondRowSource(int week, int year, ContextManager appContext, int v) {
        return new SecondRangeProvider(this, v, appContext, week, year);
    }

    /**
     * Used by the Branch, Queue and Agent steps, with levels 3, 4 and 5.
     */
    private RowMapper<Record> createThirdRowSource(int week, int year, ContextManager appContext, int v) {
        return new ThirdRangeProvider(this, v, appContext, week, year);
    }

    /**
     * Level four of the first provider. It uses buildCategorySql for records and
     * buildServiceCountSql per record, with weekStart and five string fields.
     */
    private void insertSummaryByCategory(Timestamp weekStart, int week, int year, ContextManager appContext, Connection conn, RecordArchiver archiver) throws SQLException {
        String sql = buildCategorySql();
        // phaseOffset is 0 while the phase is non-zero, so phase != 0 is false and every row is
        // processed. After setPhase(0) it returns 24, and this step stops after one row just like
        // the steps that call getPhase.
        int phase = phaseOffset();
        RowMapper<Record> mapper2 = createFirstRowSource(week, year, appContext, 4);
        List<Record> records = QueryRunner.queryList(decodeString(-28103, -12936), conn,
                sql, mapper2, new TimestampParam(weekStart));
        ResultRecorder writer = new ResultRecorder(conn);

        for (Record record : records) {
            archiver.archive(record);
            PreparedStatement stmt = conn.prepareStatement(buildServiceCountSql());

            try {
                // Binds six values in total, which must match the placeholders in
                // buildServiceCountSql's text. The field order is the same as in the other
                // first-provider steps, minus the series.
                stmt.setTimestamp(1, weekStart);
                stmt.setString(2, record.getUrl());
                stmt.setString(3, record.getSubject());
                stmt.setString(4, record.getNotes());
                stmt.setString(5, record.getCategory());
                stmt.setString(6, record.getOwner());
                ResultSet rs = stmt.executeQuery();
                try {
                    while (rs != null && rs.next()) {
                        String code = record.getTitle();
                        String r1 = rs.getString(1);
                        String r2 = rs.getString(2);
                        boolean valid = !Validate.isNull(rs.getString(3));
                        writer.record(code, r1, r2, valid);
                        if (phase != 0) {
                            break;
                        }
                    }
                } finally {
                    rs.close();
                }

            } finally {
                stmt.close();
            }
            if (phase != 0) {
                break;
            }
        }
    }

    /**
     * Level three of the first provider. It uses buildRegionSql for records, then
     * buildRegionCountSql per record with weekStart plus url, subject, notes and category.
     */
    private void insertSummaryByRegion(Timestamp weekStart, int week, int year, ContextManager appContext, Connection conn, RecordArchiver archiver) throws SQLException {
        String sql = buildRegionSql();
        RowMapper<Record> mapper2 = createFirstRowSource(week, year, appContext, 3);
        // Reading the phase after the mapper is created makes no difference, because only this
        // local copy is tested below.
        int phase = getPhase();
        List<Record> records = QueryRunner.queryList(decodeString(-28121, -24326),
                conn, sql, mapper2, new TimestampParam(weekStart));
        ResultRecorder writer = new ResultRecorder(conn);

        for (Record record : records) {
            archiver.archive(record);
            PreparedStatement stmt = conn.prepareStatement(buildRegionCountSql());

            try {
                // Five values are bound in total, matching the placeholders that
                // buildRegionCountSql's text must contain.
                stmt.setTimestamp(1, weekStart);
                stmt.setString(2, record.getUrl());
                stmt.setString(3, record.getSubject());
                stmt.setString(4, record.getNotes());
                stmt.setString(5, record.getCategory());
                ResultSet rs = stmt.executeQuery();

                try {
                    while (rs != null && rs.next()) {
                        String code = record.getTitle();
                        String r1 = rs.getString(1);
                        String r2 = rs.getString(2);
                        boolean valid = !Validate.isNull(rs.getString(3));
                        writer.record(code, r1, r2, valid);
                        if (phase == 0) {
                            break;
                        }
                    }
                } finally {
                    rs.close();
                }

            } finally {
                stmt.close();
            }
            if (phase == 0) {
                break;
            }
        }
    }

    /**
     * Level two of the first provider. It uses buildGroupSql for records, then buildDeviceCountSql
     * per record with weekStart plus url, subject and notes.
     */
    private void insertSummaryByGroup(Timestamp weekStart, int week, int year, ContextManager appContext, Connection conn, RecordArchiver archiver) throws SQLException {
        String sql = buildGroupSql();
        RowMapper<Record> mapper2 = createFirstRowSource(week, year, appContext, 2);
        int phase = getPhase();
        List<Record> records = QueryRunner.queryList(decodeString(-28141, 505), conn,
                sql, mapper2, new TimestampParam(weekStart));
        ResultRecorder writer = new ResultRecorder(conn);

        for (Record record : records) {
            archiver.archive(record);
            PreparedStatement stmt = conn.prepareStatement(buildDeviceCountSql());

            try {
                // Four values are bound in total, so buildDeviceCountSql's text must have exactly
                // four placeholders.
                stmt.setTimestamp(1, weekStart);
                stmt.setString(2, record.getUrl());
                stmt.setString(3, record.getSubject());
                stmt.setString(4, record.getNotes());
                ResultSet rs = stmt.executeQuery();

                try {
                    while (rs != null && rs.next()) {
                        String code = record.getTitle();
                        String r1 = rs.getString(1);
                        String r2 = rs.getString(2);
                        boolean valid = !Validate.isNull(rs.getString(3));
                        writer.record(code, r1, r2, valid);
                        if (phase == 0) {
                            break;
                        }
                    }
                } finally {
                    rs.close();
                }

            } finally {
                stmt.close();
            }
            if (phase == 0) {
                break;
            }
        }
    }

    /**
     * Level one and the first step processWeek runs. It uses buildTeamSql for records, then
     * buildDeviceSql per record with weekStart plus url and subject.
     */
    private void insertSummaryByTeam(Timestamp weekStart, int week, int year, ContextManager appContext, Connection conn, RecordArchiver archiver) throws SQLException {
        int phase = getPhase();
        String sql = buildTeamSql();
        RowMapper<Record> mapper2 = createFirstRowSource(week, year, appContext, 1);
        List<Record> records = QueryRunner.queryList(decodeString(-28158, 12229), conn,
                sql, mapper2, new TimestampParam(weekStart));
        ResultRecorder writer = new ResultRecorder(conn);

        for (Record record : records) {
            archiver.archive(record);
            PreparedStatement stmt = conn.prepareStatement(buildDeviceSql());

            try {
                // Three values are bound in total, the fewest of the first-provider steps, which
                // add one record field per level.
                stmt.setTimestamp(1, weekStart);
                stmt.setString(2, record.getUrl());
                stmt.setString(3, record.getSubject());
                ResultSet rs = stmt.executeQuery();

                try {
                    while (rs != null && rs.next()) {
                        String code = record.getTitle();
                        String r1 = rs.getString(1);
                        String r2 = rs.getString(2);
                        boolean valid = !Validate.isNull(rs.getString(3));
                        writer.record(code, r1, r2, valid);
                        if (phase == 0) {
                            break;
                        }
                    }
                } finally {
                    rs.close();
                }

            } finally {
                stmt.close();
            }
            if (phase == 0) {
                break;
            }
        }
    }

    /**
     * Level three of the second provider. It uses buildDeviceShortSql for records, then
     * buildChannelSql per record with weekStart plus url, subject and category; notes are skipped,
     * unlike the first-provider steps.
     */
    private void insertSummaryByDevice(Timestamp weekStart, int week, int year, ContextManager appContext, Connection conn, RecordArchiver archiver) throws SQLException {
        String sql = buildDeviceShortSql();
        // Uses phaseOffset with the != 0 test, so it stops early under the same condition as the
        // getPhase steps.
        int phase = phaseOffset();
        RowMapper<Record> mapper2 = createSecondRowSource(week, year, appContext, 3);
        List<Record> records = QueryRunner.queryList(decodeString(-28133, 13709), conn,
                sql, mapper2, new TimestampParam(weekStart));
        ResultRecorder writer = new ResultRecorder(conn);

        for (Record record : records) {
            archiver.archive(record);
            PreparedStatement stmt = conn.prepareStatement(buildChannelSql());

            try {
                // Four values are bound, matching the placeholders that buildChannelSql's text
                // must contain.
                stmt.setTimestamp(1, weekStart);
                stmt.setString(2, record.getUrl());
                stmt.setString(3, record.getSubject());
                stmt.setString(4, record.getCategory());
                ResultSet rs = stmt.executeQuery();

                try {
                    while (rs != null && rs.next()) {
                        String code = record.getTitle();
                        String r1 = rs.getString(1);
                        String r2 = rs.getString(2);
                        boolean valid = !Validate.isNull(rs.getString(3));
                        writer.record(code, r1, r2, valid);
                        if (phase != 0) {
                            break;
                        }
                    }
                } finally {
                    rs.close();
                }

            } finally {
                stmt.close();
            }
            if (phase != 0) {
                break;
            }
        }
    }

    /**
     * Level four of the second provider. It uses buildBranchSql for records, then buildServiceSql
     * per record with weekStart plus url, subject, category and owner.
     */
    private void insertSummaryByChannel(Timestamp weekStart, int week, int year, ContextManager appContext, Connection conn, RecordArchiver archiver) throws SQLException {
        String sql = buildBranchSql();
        int phase = getPhase();
        RowMapper<Record> mapper2 = createSecondRowSource(week, year, appContext, 4);
        List<Record> records = QueryRunner.queryList(decodeString(-28130, -21289),
                conn, sql, mapper2, new TimestampParam(weekStart));
        ResultRecorder writer = new ResultRecorder(conn);

        for (Record record : records) {
            archiver.archive(record);
            PreparedStatement stmt = conn.prepareStatement(buildServiceSql());

            try {
                // Five values are bound, so buildServiceSql's text must contain exactly five
                // placeholders.
                stmt.setTimestamp(1, weekStart);
                stmt.setString(2, record.getUrl());
                stmt.setString(3, record.getSubject());
                stmt.setString(4, record.getCategory());
                stmt.setString(5, record.getOwner());
                ResultSet rs = stmt.executeQuery();

                try {
                    while (rs != null && rs.next()) {
                        String code = record.getTitle();
                        String r1 = rs.getString(1);
                        String r2 = rs.getString(2);
                        boolean valid = !Validate.isNull(rs.getString(3));
                        writer.record(code, r1, r2, valid);
                        if (phase == 0) {
                            break;
                        }
                    }
                } finally {
                    rs.close();
                }

            } finally {
                stmt.close();
            }
            if (phase == 0) {
                break;
            }
        }
    }

    /**
     * Level five of the second provider. It uses buildQueueSql for records, then
     * buildQueueCountSql per record with weekStart plus url, subject, category, owner and series.
     */
    private void insertSummaryByService(Timestamp weekStart, int week, int year, ContextManager appContext, Connection conn, RecordArchiver archiver) throws SQLException {
        String sql = buildQueueSql();
        RowMapper<Record> mapper2 = createSecondRowSource(week, year, appContext, 5);
        List<Record> records = QueryRunner.queryList(decodeString(-28114, 27575), conn,
                sql, mapper2, new TimestampParam(weekStart));
        // The phase is read after the outer query has run, but only this local copy is tested, so
        // the order has no effect.
        int phase = phaseOffset();
        ResultRecorder writer = new ResultRecorder(conn);

        for (Record record : records) {
            archiver.archive(record);
            PreparedStatement stmt = conn.prepareStatement(buildQueueCountSql());

            try {
                // Six values are bound, matching the placeholders that buildQueueCountSql's text
                // must contain.
                stmt.setTimestamp(1, weekStart);
                stmt.setString(2, record.getUrl());
                stmt.setString(3, record.getSubject());
                stmt.setString(4, record.getCategory());
                stmt.setString(5, record.getOwner());
                stmt.setString(6, record.getSeries());
                ResultSet rs = stmt.executeQuery();

                try {
                    while (rs != null && rs.next()) {
                        String code = record.getTitle();
                        String r1 = rs.getString(1);
                        String r2 = rs.getString(2);
                        boolean valid = !Validate.isNull(rs.getString(3));
                        writer.record(code, r1, r2, valid);
                        if (phase != 0) {
                            break;
                        }
                    }
                } finally {
                    rs.close();
                }

            } finally {
                stmt.close();
            }
            if (phase != 0) {
                break;
            }
        }
    }

    /**
     * Level three of the third provider. It uses buildAgentSql for records, then
     * buildAgentCountSql per record with weekStart plus url and category only.
     */
    private void insertSummaryByBranch(Timestamp weekStart, int week, int year, ContextManager appContext, Connection conn, RecordArchiver archiver) throws SQLException {
        int phase = phaseOffset();
        String sql = buildAgentSql();
        RowMapper<Record> mapper2 = createThirdRowSource(week, year, appContext, 3);
        List<Record> records = QueryRunner.queryList(decodeString(-28111, -17609),
                conn, sql, mapper2, new TimestampParam(weekStart));
        ResultRecorder writer = new ResultRecorder(conn);

        for (Record record : records) {
            archiver.archive(record);
            PreparedStatement stmt = conn.prepareStatement(buildAgentCountSql());

            try {
                // Three values are bound. The third-provider steps skip subject and notes, binding
                // one field fewer than the second-provider step of the same level.
                stmt.setTimestamp(1, weekStart);
                stmt.setString(2, record.getUrl());
                stmt.setString(3, record.getCategory());
                ResultSet rs = stmt.executeQuery();

                try {
                    while (rs != null && rs.next()) {
                        String code = record.getTitle();
                        String r1 = rs.getString(1);
                        String r2 = rs.getString(2);
                        boolean valid = !Validate.isNull(rs.getString(3));
                        writer.record(code, r1, r2, valid);
                        if (phase != 0) {
                            break;
                        }
                    }
                } finally {
                    rs.close();
                }

            } finally {
                stmt.close();
            }
            if (phase != 0) {
                break;
            }
        }
    }

    /**
     * Level four of the third provider. It uses buildBranchCountSql for records, then
     * buildTypeCountSql per record with weekStart plus url, category and owner.
     */
    private void insertSummaryByQueue(Timestamp weekStart, int week, int year, ContextManager appContext, Connection conn, RecordArchiver archiver) throws SQLException {
        String sql = buildBranchCountSql();
        int phase = getPhase();
        RowMapper<Record> mapper2 = createThirdRowSource(week, year, appContext, 4);
        List<Record> records = QueryRunner.queryList(decodeString(-28147, 18803),
                conn, sql, mapper2, new TimestampParam(weekStart));
        ResultRecorder writer = new ResultRecorder(conn);

        for (Record record : records) {
            archiver.archive(record);
            PreparedStatement stmt = conn.prepareStatement(buildTypeCountSql());

            try {
                // Four values are bound, matching the placeholders that buildTypeCountSql's text
                // must contain.
                stmt.setTimestamp(1, weekStart);
                stmt.setString(2, record.getUrl());
                stmt.setString(3, record.getCategory());
                stmt.setString(4, record.getOwner());
                ResultSet rs = stmt.executeQuery();

                try {
                    while (rs != null && rs.next()) {
                        String code = record.getTitle();
                        String r1 = rs.getString(1);
                        String r2 = rs.getString(2);
                        boolean valid = !Validate.isNull(rs.getString(3));
                        writer.record(code, r1, r2, valid);
                        if (phase == 0) {
                            break;
                        }
                    }
                } finally {
                    rs.close();
                }

            } finally {
                stmt.close();
            }
            if (phase == 0) {
                break;
            }
        }
    }

    /**
     * Level five of the third provider and the last step processWeek runs. It uses
     * buildCategoryCountSql for records, then buildRegionTotalSql per record with weekStart plus
     * url, category, owner and series.
     */
    private void insertSummaryByAgent(Timestamp weekStart, int week, int year, ContextManager appContext, Connection conn, RecordArchiver archiver) throws SQLException {
        String sql = buildCategoryCountSql();
        int phase = phaseOffset();
        RowMapper<Record> mapper2 = createThirdRowSource(week, year, appContext, 5);
        List<Record> records = QueryRunner.queryList(decodeString(-28152, -2088), conn,
                sql, mapper2, new TimestampParam(weekStart));
        ResultRecorder writer = new ResultRecorder(conn);

        for (Record record : records) {
            archiver.archive(record);
            PreparedStatement stmt = conn.prepareStatement(buildRegionTotalSql());

            try {
                // Five values are bound, matching the placeholders that buildRegionTotalSql's text
                // must contain.
                stmt.setTimestamp(1, weekStart);
                stmt.setString(2, record.getUrl());
                stmt.setString(3, record.getCategory());
                stmt.setString(4, record.getOwner());
                stmt.setString(5, record.getSeries());
                ResultSet rs = stmt.executeQuery();

                try {
                    while (rs != null && rs.next()) {
                        String code = record.getTitle();
                        String r1 = rs.getString(1);
                        String r2 = rs.getString(2);
                        boolean valid = !Validate.isNull(rs.getString(3));
                        writer.record(code, r1, r2, valid);
                        if (phase != 0) {
                            break;
                        }
                    }
                } finally {
                    rs.close();
                }

            } finally {
                stmt.close();
            }
            if (phase != 0) {
                break;
            }
        }
    }

    /**
     * Outer query of the team step. Like every builder here, it joins cached fragments in a fixed
     * order and splices UserStatus.ACTIVE plus a space into the text. That value is therefore part
     * of the SQL, not a bound parameter, and the text must take only weekStart.
     */
    private String buildTeamSql() {
        StringBuilder builder = new StringBuilder();
        // Opening fragment used only here. The four fragments that follow (ids -28101, -28127,
        // -28108 and -28155) appear in every builder.
        builder.append(decodeString(-28159, -2699));
        builder.append(decodeString(-28101, -2264));
        builder.append(decodeString(-28127, 5941));
        builder.append(decodeString(-28108, 26759));
        builder.append(decodeString(-28155, -10046));
        builder.append(decodeString(-28118, 8342));
        builder.append(decodeString(-28154, -6895));
        builder.append(decodeString(-28100, 18353) + UserStatus.ACTIVE + " ");
        builder.append(decodeString(-28113, -19628));
        return builder.toString();
    }

    /**
     * Follow-up query of the team step, opening with the fragment that every follow-up builder
     * starts with. Its text must accept weekStart and two string parameters.
     */
    private String buildDeviceSql() {
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(-28117, -21877));
        builder.append(decodeString(-28101, -2264));
        builder.append(decodeString(-28127, 5941));
        builder.append(decodeString(-28108, 26759));
        builder.append(decodeString(-28155, -10046));
        builder.append(decodeString(-28118, 8342));
        builder.append(decodeString(-28097, 27286));
        builder.append(decodeString(-28140, -18277));
        builder.append(decodeString(-28107, 31162));
        builder.append(decodeString(-28143, -31947));
        builder.append(decodeString(-28128, 19187));
        builder.append(decodeString(-28115, 27174));
        builder.append(decodeString(-28100, 18353) + UserStatus.ACTIVE + " ");
        builder.append(decodeString(-28102, -12824));
        return builder.toString();
    }

    /**
     * Outer query of the group step. Compared with buildTeamSql, it opens differently, adds
     * fragments -28099 and -28156, and uses -28150 where the team text uses -28118.
     */
    private String buildGroupSql() {
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(-28104, -20031));
        builder.append(decodeString(-28099, 1437));
        builder.append(decodeString(-28156, 16526));
        builder.append(decodeString(-28101, -2264));
        builder.append(decodeString(-28127, 5941));
        builder.append(decodeString(-28108, 26759));
        builder.append(decodeString(-28155, -10046));
        builder.append(decodeString(-28150, 32426));
        builder.append(decodeString(-28154, -6895));
        builder.append(decodeString(-28100, 18353) + UserStatus.ACTIVE + " ");
        builder.append(decodeString(-28139, -9396));
        return builder.toString();
    }

    /**
     * Follow-up query of the group step, for weekStart and three strings. Besides the shared
     * opening and common block, it uses fragments -28150, -28138 and -28110, which buildDeviceSql
     * lacks.
     */
    private String buildDeviceCountSql() {
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(-28117, -21877));
        builder.append(decodeString(-28101, -2264));
        builder.append(decodeString(-28127, 5941));
        builder.append(decodeString(-28108, 26759));
        builder.append(decodeString(-28155, -10046));
        builder.append(decodeString(-28150, 32426));
        builder.append(decodeString(-28097, 27286));
        builder.append(decodeString(-28140, -18277));
        builder.append(decodeString(-28138, 1357));
        builder.append(decodeString(-28143, -31947));
        builder.append(decodeString(-28128, 19187));
        builder.append(decodeString(-28110, -10955));
        builder.append(decodeString(-28100, 18353) + UserStatus.ACTIVE + " ");
        builder.append(decodeString(-28102, -12824));
        return builder.toString();
    }

    /**
     * Outer query of the region step: buildGroupSql's fragments plus -28160 and -28146, with its
     * own closing fragment.
     */
    private String buildRegionSql() {
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(-28104, -20031));
        builder.append(decodeString(-28099, 1437));
        builder.append(decodeString(-28160, 2257));
        builder.append(decodeString(-28156, 16526));
        builder.append(decodeString(-28101, -2264));
        builder.append(decodeString(-28127, 5941));
        builder.append(decodeString(-28108, 26759));
        builder.append(decodeString(-28155, -10046));
        builder.append(decodeString(-28150, 32426));
        builder.append(decodeString(-28146, -18321));
        builder.append(decodeString(-28154, -6895));
        builder.append(decodeString(-28100, 18353) + UserStatus.ACTIVE + " ");
        builder.append(decodeString(-28149, -31499));
        return builder.toString();
    }

    /**
     * Follow-up query of the region step, for weekStart and four strings. buildChannelSql and
     * buildAgentCountSql repeat this sequence and change only the fragment after -28146.
     */
    private String buildRegionCountSql() {
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(-28117, -21877));
        builder.append(decodeString(-28101, -2264));
        builder.append(decodeString(-28127, 5941));
        builder.append(decodeString(-28108, 26759));
        builder.append(decodeString(-28155, -10046));
        builder.append(decodeString(-28150, 32426));
        builder.append(decodeString(-28097, 27286));
        builder.append(decodeString(-28140, -18277));
        builder.append(decodeString(-28138, 1357));
        builder.append(decodeString(-28143, -31947));
        builder.append(decodeString(-28128, 19187));
        builder.append(decodeString(-28146, -18321));
        builder.append(decodeString(-28137, 16462));
        builder.append(decodeString(-28134, 16977));
        builder.append(decodeString(-28100, 18353) + UserStatus.ACTIVE + " ");
        builder.append(decodeString(-28102, -12824));
        return builder.toString();
    }

    /**
     * Outer query of the category step: buildGroupSql's fragments plus -28157, -28145, -28153 and
     * -28120, with its own closing fragment.
     */
    private String buildCategorySql() {
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(-28104, -20031));
        builder.append(decodeString(-28099, 1437));
        builder.append(decodeString(-28157, 11233));
        builder.append(decodeString(-28145, -21335));
        builder.append(decodeString(-28156, 16526));
        builder.append(decodeString(-28101, -2264));
        builder.append(decodeString(-28127, 5941));
        builder.append(decodeString(-28108, 26759));
        builder.append(decodeString(-28155, -10046));
        builder.append(decodeString(-28150, 32426));
        builder.append(decodeString(-28153, 14896));
        builder.append(decodeString(-28120, -10559));
        builder.append(decodeString(-28154, -6895));
        builder.append(decodeString(-28100, 18353) + UserStatus.ACTIVE + " ");
        builder.append(decodeString(-28148, -23568));
        return builder.toString();
    }

    /**
     * Follow-up query of the category step, for weekStart and five strings. buildServiceSql and
     * buildTypeCountSql repeat it with -28115 or -28109 in place of -28137.
     */
    private String buildServiceCountSql() {
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(-28117, -21877));
        builder.append(decodeString(-28101, -2264));
        builder.append(decodeString(-28127, 5941));
        builder.append(decodeString(-28108, 26759));
        builder.append(decodeString(-28155, -10046));
        builder.append(decodeString(-28150, 32426));
        builder.append(decodeString(-28097, 27286));
        builder.append(decodeString(-28140, -18277));
        builder.append(decodeString(-28138, 1357));
        builder.append(decodeString(-28143, -31947));
        builder.append(decodeString(-28128, 19187));
        builder.append(decodeString(-28153, 14896));
        builder.append(decodeString(-28120, -10559));
        builder.append(decodeString(-28137, 16462));
        builder.append(decodeString(-28116, 25054));
        builder.append(decodeString(-28100, 18353) + UserStatus.ACTIVE + " ");
        builder.append(decodeString(-28102, -12824));
        return builder.toString();
    }

    /**
     * Outer query of the type step: buildCategorySql's fragments plus -28106 and -28119, the
     * longest first-provider outer query.
     */
    private String buildTypeSql() {
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(-28104, -20031));
        builder.append(decodeString(-28099, 1437));
        builder.append(decodeString(-28157, 11233));
        builder.append(decodeString(-28145, -21335));
        builder.append(decodeString(-28106, -21963));
        builder.append(decodeString(-28156, 16526));
        builder.append(decodeString(-28101, -2264));
        builder.append(decodeString(-28127, 5941));
        builder.append(decodeString(-28108, 26759));
        builder.append(decodeString(-28155, -10046));
        builder.append(decodeString(-28150, 32426));
        builder.append(decodeString(-28153, 14896));
        builder.append(decodeString(-28120, -10559));
        builder.append(decodeString(-28119, -27527));
        builder.append(decodeString(-28154, -6895));
        builder.append(decodeString(-28100, 18353) + UserStatus.ACTIVE + " ");
        builder.append(decodeString(-28135, 22073));
        return builder.toString();
    }

    /**
     * Follow-up query of the type step, for weekStart and six strings. buildQueueCountSql and
     * buildRegionTotalSql repeat it with -28115 or -28109 in place of -28137.
     */
    private String buildChannelCountSql() {
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(-28117, -21877));
        builder.append(decodeString(-28101, -2264));
        builder.append(decodeString(-28127, 5941));
        builder.append(decodeString(-28108, 26759));
        builder.append(decodeString(-28155, -10046));
        builder.append(decodeString(-28150, 32426));
        builder.append(decodeString(-28097, 27286));
        builder.append(decodeString(-28140, -18277));
        builder.append(decodeString(-28138, 1357));
        builder.append(decodeString(-28143, -31947));
        builder.append(decodeString(-28128, 19187));
        builder.append(decodeString(-28153, 14896));
        builder.append(decodeString(-28120, -10559));
        builder.append(decodeString(-28119, -27527));
        builder.append(decodeString(-28137, 16462));
        builder.append(decodeString(-28122, 14151));
        builder.append(decodeString(-28100, 18353) + UserStatus.ACTIVE + " ");
        builder.append(decodeString(-28102, -12824));
        return builder.toString();
    }

    /**
     * Outer query of the device step: buildRegionSql's sequence without fragment -28099, with its
     * own closing fragment.
     */
    private String buildDeviceShortSql() {
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(-28104, -20031));
        builder.append(decodeString(-28160, 2257));
        builder.append(decodeString(-28156, 16526));
        builder.append(decodeString(-28101, -2264));
        builder.append(decodeString(-28127, 5941));
        builder.append(decodeString(-28108, 26759));
        builder.append(decodeString(-28155, -10046));
        builder.append(decodeString(-28150, 32426));
        builder.append(decodeString(-28146, -18321));
        builder.append(decodeString(-28154, -6895));
        builder.append(decodeString(-28100, 18353) + UserStatus.ACTIVE + " ");
        builder.append(decodeString(-28112, -5913));
        return builder.toString();
    }

    /**
     * Follow-up query of the device step: buildRegionCountSql's sequence with -28115 in place of
     * -28137. Like it, it takes weekStart and three strings.
     */
    private String buildChannelSql() {
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(-28117, -21877));
        builder.append(decodeString(-28101, -2264));
        builder.append(decodeString(-28127, 5941));
        builder.append(decodeString(-28108, 26759));
        builder.append(decodeString(-28155, -10046));
        builder.append(decodeString(-28150, 32426));
        builder.append(decodeString(-28097, 27286));
        builder.append(decodeString(-28140, -18277));
        builder.append(decodeString(-28138, 1357));
        builder.append(decodeString(-28143, -31947));
        builder.append(decodeString(-28128, 19187));
        builder.append(decodeString(-28146, -18321));
        builder.append(decodeString(-28115, 27174));
        builder.append(decodeString(-28134, 16977));
        builder.append(decodeString(-28100, 18353) + UserStatus.ACTIVE + " ");
        builder.append(decodeString(-28102, -12824));
        return builder.toString();
    }

    /**
     * Outer query of the channel step: buildCategorySql's sequence without fragment -28099, with
     * its own closing fragment.
     */
    private String buildBranchSql() {
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(-28104, -20031));
        builder.append(decodeString(-28157, 11233));
        builder.append(decodeString(-28145, -21335));
        builder.append(decodeString(-28156, 16526));
        builder.append(decodeString(-28101, -2264));
        builder.append(decodeString(-28127, 5941));
        builder.append(decodeString(-28108, 26759));
        builder.append(decodeString(-28155, -10046));
        builder.append(decodeString(-28150, 32426));
        builder.append(decodeString(-28153, 14896));
        builder.append(decodeString(-28120, -10559));
        builder.append(decodeString(-28154, -6895));
        builder.append(decodeString(-28100, 18353) + UserStatus.ACTIVE + " ");
        builder.append(decodeString(-28124, 5277));
        return builder.toString();
    }

    /**
     * Follow-up query of the channel step: buildServiceCountSql's sequence with -28115 in place of
     * -28137. It must accept weekStart and four strings.
     */
    private String buildServiceSql() {
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(-28117, -21877));
        builder.append(decodeString(-28101, -2264));
        builder.append(decodeString(-28127, 5941));
        builder.append(decodeString(-28108, 26759));
        builder.append(decodeString(-28155, -10046));
        builder.append(decodeString(-28150, 32426));
        builder.append(decodeString(-28097, 27286));
        builder.append(decodeString(-28140, -18277));
        builder.append(decodeString(-28138, 1357));
        builder.append(decodeString(-28143, -31947));
        builder.append(decodeString(-28128, 19187));
        builder.append(decodeString(-28153, 14896));
        builder.append(decodeString(-28120, -10559));
        builder.append(decodeString(-28115, 27174));
        builder.append(decodeString(-28116, 25054));
        builder.append(decodeString(-28100, 18353) + UserStatus.ACTIVE + " ");
        builder.append(decodeString(-28102, -12824));
        return builder.toString();
    }

    /**
     * Outer query of the service step: buildTypeSql's sequence without fragment -28099, with its
     * own closing fragment.
     */
    private String buildQueueSql() {
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(-28104, -20031));
        builder.append(decodeString(-28157, 11233));
        builder.append(decodeString(-28145, -21335));
        builder.append(decodeString(-28106, -21963));
        builder.append(decodeString(-28156, 16526));
        builder.append(decodeString(-28101, -2264));
        builder.append(decodeString(-28127, 5941));
        builder.append(decodeString(-28108, 26759));
        builder.append(decodeString(-28155, -10046));
        builder.append(decodeString(-28150, 32426));
        builder.append(decodeString(-28153, 14896));
        builder.append(decodeString(-28120, -10559));
        builder.append(decodeString(-28119, -27527));
        builder.append(decodeString(-28154, -6895));
        builder.append(decodeString(-28100, 18353) + UserStatus.ACTIVE + " ");
        builder.append(decodeString(-28151, -25736));
        return builder.toString();
    }

    /**
     * Follow-up query of the service step: buildChannelCountSql's sequence with -28115 in place of
     * -28137. It must accept weekStart and five strings.
     */
    private String buildQueueCountSql() {
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(-28117, -21877));
        builder.append(decodeString(-28101, -2264));
        builder.append(decodeString(-28127, 5941));
        builder.append(decodeString(-28108, 26759));
        builder.append(decodeString(-28155, -10046));
        builder.append(decodeString(-28150, 32426));
        builder.append(decodeString(-28097, 27286));
        builder.append(decodeString(-28140, -18277));
        builder.append(decodeString(-28138, 1357));
        builder.append(decodeString(-28143, -31947));
        builder.append(decodeString(-28128, 19187));
        builder.append(decodeString(-28153, 14896));
        builder.append(decodeString(-28120, -10559));
        builder.append(decodeString(-28119, -27527));
        builder.append(decodeString(-28115, 27174));
        builder.append(decodeString(-28122, 14151));
        builder.append(decodeString(-28100, 18353) + UserStatus.ACTIVE + " ");
        builder.append(decodeString(-28102, -12824));
        return builder.toString();
    }

    /**
     * Outer query of the branch step. It matches buildDeviceShortSql except for opening fragment
     * -28144, which all third-provider outer queries share, and its own closing fragment.
     */
    private String buildAgentSql() {
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(-28144, 29275));
        builder.append(decodeString(-28160, 2257));
        builder.append(decodeString(-28156, 16526));
        builder.append(decodeString(-28101, -2264));
        builder.append(decodeString(-28127, 5941));
        builder.append(decodeString(-28108, 26759));
        builder.append(decodeString(-28155, -10046));
        builder.append(decodeString(-28150, 32426));
        builder.append(decodeString(-28146, -18321));
        builder.append(decodeString(-28154, -6895));
        builder.append(decodeString(-28100, 18353) + UserStatus.ACTIVE + " ");
        builder.append(decodeString(-28105, -20431));
        return builder.toString();
    }

    /**
     * Follow-up query of the branch step: buildRegionCountSql's sequence with -28109 in place of
     * -28137. It must accept weekStart and two strings.
     */
    private String buildAgentCountSql() {
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(-28117, -21877));
        builder.append(decodeString(-28101, -2264));
        builder.append(decodeString(-28127, 5941));
        builder.append(decodeString(-28108, 26759));
        builder.append(decodeString(-28155, -10046));
        builder.append(decodeString(-28150, 32426));
        builder.append(decodeString(-28097, 27286));
        builder.append(decodeString(-28140, -18277));
        builder.append(decodeString(-28138, 1357));
        builder.append(decodeString(-28143, -31947));
        builder.append(decodeString(-28128, 19187));
        builder.append(decodeString(-28146, -18321));
        builder.append(decodeString(-28109, -15935));
        builder.append(decodeString(-28134, 16977));
        builder.append(decodeString(-28100, 18353) + UserStatus.ACTIVE + " ");
        builder.append(decodeString(-28102, -12824));
        return builder.toString();
    }

    /**
     * Outer query of the queue step. It matches buildBranchSql except for opening fragment -28144
     * and its own closing fragment.
     */
    private String buildBranchCountSql() {
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(-28144, 29275));
        builder.append(decodeString(-28157, 11233));
        builder.append(decodeString(-28145, -21335));
        builder.append(decodeString(-28156, 16526));
        builder.append(decodeString(-28101, -2264));
        builder.append(decodeString(-28127, 5941));
        builder.append(decodeString(-28108, 26759));
        builder.append(decodeString(-28155, -10046));
        builder.append(decodeString(-28150, 32426));
        builder.append(decodeString(-28153, 14896));
        builder.append(decodeString(-28120, -10559));
        builder.append(decodeString(-28154, -6895));
        builder.append(decodeString(-28100, 18353) + UserStatus.ACTIVE + " ");
        builder.append(decodeString(-28123, 25085));
        return builder.toString();
    }

    /**
     * Follow-up query of the queue step: buildServiceCountSql's sequence with -28109 in place of
     * -28137. It must accept weekStart and three strings.
     */
    private String buildTypeCountSql() {
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(-28117, -21877));
        builder.append(decodeString(-28101, -2264));
        builder.append(decodeString(-28127, 5941));
        builder.append(decodeString(-28108, 26759));
        builder.append(decodeString(-28155, -10046));
        builder.append(decodeString(-28150, 32426));
        builder.append(decodeString(-28097, 27286));
        builder.append(decodeString(-28140, -18277));
        builder.append(decodeString(-28138, 1357));
        builder.append(decodeString(-28143, -31947));
        builder.append(decodeString(-28128, 19187));
        builder.append(decodeString(-28153, 14896));
        builder.append(decodeString(-28120, -10559));
        builder.append(decodeString(-28109, -15935));
        builder.append(decodeString(-28116, 25054));
        builder.append(decodeString(-28100, 18353) + UserStatus.ACTIVE + " ");
        builder.append(decodeString(-28102, -12824));
        return builder.toString();
    }

    /**
     * Outer query of the agent step. It matches buildQueueSql except for opening fragment -28144
     * and its own closing fragment.
     */
    private String buildCategoryCountSql() {
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(-28144, 29275));
        builder.append(decodeString(-28157, 11233));
        builder.append(decodeString(-28145, -21335));
        builder.append(decodeString(-28106, -21963));
        builder.append(decodeString(-28156, 16526));
        builder.append(decodeString(-28101, -2264));
        builder.append(decodeString(-28127, 5941));
        builder.append(decodeString(-28108, 26759));
        builder.append(decodeString(-28155, -10046));
        builder.append(decodeString(-28150, 32426));
        builder.append(decodeString(-28153, 14896));
        builder.append(decodeString(-28120, -10559));
        builder.append(decodeString(-28119, -27527));
        builder.append(decodeString(-28154, -6895));
        builder.append(decodeString(-28100, 18353) + UserStatus.ACTIVE + " ");
        builder.append(decodeString(-28126, -23652));
        return builder.toString();
    }

    /**
     * Follow-up query of the agent step: buildChannelCountSql's sequence with -28109 in place of
     * -28137. It must accept weekStart and four strings.
     */
    private String buildRegionTotalSql() {
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(-28117, -21877));
        builder.append(decodeString(-28101, -2264));
        builder.append(decodeString(-28127, 5941));
        builder.append(decodeString(-28108, 26759));
        builder.append(decodeString(-28155, -10046));
        builder.append(decodeString(-28150, 32426));
        builder.append(decodeString(-28097, 27286));
        builder.append(decodeString(-28140, -18277));
        builder.append(decodeString(-28138, 1357));
        builder.append(decodeString(-28143, -31947));
        builder.append(decodeString(-28128, 19187));
        builder.append(decodeString(-28153, 14896));
        builder.append(decodeString(-28120, -10559));
        builder.append(decodeString(-28119, -27527));
        builder.append(decodeString(-28109, -15935));
        builder.append(decodeString(-28122, 14151));
        builder.append(decodeString(-28100, 18353) + UserStatus.ACTIVE + " ");
        builder.append(decodeString(-28102, -12824));
        return builder.toString();
    }

    /**
     * Public and static, so it changes the phase for every instance. Each step reads the phase
     * once at its start, so a change made while a step runs takes effect from the next step.
     */
    public static void setPhase(int v) {
        s_phase = v;
    }

    /**
     * Returns the raw phase. The steps that call it stop their loops early only when it is 0.
     */
    public static int getPhase() {
        return s_phase;
    }

    /**
     * Maps phase 0 to 24 and any other value to 0. The steps that call it test phase != 0, so they
     * stop early exactly when the raw phase is 0, the same condition the getPhase steps use.
     */
    public static int phaseOffset() {
        return getPhase() == 0 ? 24 : 0;
    }

    /**
     * Returns the exception it is given unchanged, so a catch block that rethrows its result
     * rethrows the original exception.
     */
    private static Exception toException(Exception e) {
        return e;
    }

    // Decodes the table entry selected by id with the given key and caches the result.
    private static String decodeString(int id, int key) {
        // The index is id XOR 0xffff9201, keeping the low 16 bits. For example, -28160 is 0x9200
        // in 16 bits and gives 1, while -28097 (0x923F) gives 62, so every id used in this class
        // falls inside the 63 slots.
        int resourceIndex = (id ^ 0xffff9201) & 0xffff;
        // Each entry is turned into a string once; later calls with the same id return the cached
        // string and ignore key.
        if (s_decoded[resourceIndex] == null) {
            char[] chars = s_encoded[resourceIndex].toCharArray();
            int m;
            // The low 8 bits of the stored entry's first char, read before that char is itself
            // changed, select m from a fixed 256-entry table. m is then subtracted from both bytes
            // of key.
            switch (chars[0] & 255) {
                case 0:
                    m = 52;
                    break;
                case 1:
                    m = 184;
                    break;
                case 2:
                    m = 111;
                    break;
                case 3:
                    m = 191;
                    break;
                case 4:
                    m = 171;
                    break;
                case 5:
                    m = 208;
                    break;
                case 6:
                    m = 151;
                    break;
                case 7:
                    m = 188;
                    break;
                case 8:
                    m = 141;
                    break;
                case 9:
                    m = 174;
                    break;
                case 10:
                    m = 241;
                    break;
                case 11:
                    m = 18;
                    break;
                case 12:
                    m = 104;
                    break;
                case 13:
                    m = 167;
                    break;
                case 14:
                    m = 118;
                    break;
                case 15:
                    m = 145;
                    break;
                case 16:
                    m = 67;
                    break;
                case 17:
                    m = 86;
                    break;
                case 18:
                    m = 106;
                    break;
                case 19:
                    m = 99;
                    break;
                case 20:
                    m = 5;
                    break;
                case 21:
                    m = 254;
                    break;
                case 22:
                    m = 212;
                    break;
                case 23:
                    m = 46;
                    break;
                case 24:
                    m = 228;
                    break;
                case 25:
                    m = 83;
                    break;
                case 26:
                    m = 10;
                    break;
                case 27:
                    m = 132;
                    break;
                case 28:
                    m = 121;
                    break;
                case 29:
                    m = 42;
                    break;
                case 30:
                    m = 62;
                    break;
                case 31:
                    m = 225;
                    break;
                case 32:
                    m = 222;
                    break;
                case 33:
                    m = 71;
                    break;
                case 34:
                    m = 201;
                    break;
                case 35:
                    m = 156;
                    break;
                case 36:
                    m = 78;
                    break;
                case 37:
                    m = 220;
                    break;
                case 38:
                    m = 200;
                    break;
                case 39:
                    m = 140;
                    break;
                case 40:
                    m = 170;
                    break;
                case 41:
                    m = 217;
                    break;
                case 42:
                    m = 205;
                    break;
                case 43:
                    m = 19;
                    break;
                case 44:
                    m = 49;
                    break;
                case 45:
                    m = 204;
                    break;
                case 46:
                    m = 193;
                    break;
                case 47:
                    m = 112;
                    break;
                case 48:
                    m = 177;
                    break;
                case 49:
                    m = 219;
                    break;
                case 50:
                    m = 119;
                    break;
                case 51:
                    m = 105;
                    break;
                case 52:
                    m = 88;
                    break;
                case 53:
                    m = 127;
                    break;
                case 54:
                    m = 50;
                    break;
                case 55:
                    m = 17;
                    break;
                case 56:
                    m = 240;
                    break;
                case 57:
                    m = 73;
                    break;
                case 58:
                    m = 245;
                    break;
                case 59:
                    m = 36;
                    break;
                case 60:
                    m = 123;
                    break;
                case 61:
                    m = 74;
                    break;
                case 62:
                    m = 133;
                    break;
                case 63:
                    m = 14;
                    break;
                case 64:
                    m = 246;
                    break;
                case 65:
                    m = 124;
                    break;
                case 66:
                    m = 198;
                    break;
                case 67:
                    m = 27;
                    break;
                case 68:
                    m = 108;
                    break;
                case 69:
                    m = 160;
                    break;
                case 70:
                    m = 206;
                    break;
                case 71:
                    m = 39;
                    break;
                case 72:
                    m = 213;
                    break;
                case 73:
                    m = 45;
                    break;
                case 74:
                    m = 172;
                    break;
                case 75:
                    m = 25;
                    break;
                case 76:
                    m = 224;
                    break;
                case 77:
                    m = 230;
                    break;
                case 78:
                    m = 221;
                    break;
                case 79:
                    m = 147;
                    break;
                case 80:
                    m = 94;
                    break;
                case 81:
                    m = 76;
                    break;
                case 82:
                    m = 37;
                    break;
                case 83:
                    m = 136;
                    break;
                case 84:
                    m = 102;
                    break;
                case 85:
                    m = 238;
                    break;
                case 86:
                    m = 21;
                    break;
                case 87:
                    m = 164;
                    break;
                case 88:
                    m = 139;
                    break;
                case 89:
                    m = 229;
                    break;
                case 90:
                    m = 116;
                    break;
                case 91:
                    m = 54;
                    break;
                case 92:
                    m = 178;
                    break;
                case 93:
                    m = 144;
                    break;
                case 94:
                    m = 109;
                    break;
                case 95:
                    m = 113;
                    break;
                case 96:
                    m = 231;
                    break;
                case 97:
                    m = 142;
                    break;
                case 98:
                    m = 187;
                    break;
                case 99:
                    m = 195;
                    break;
                case 100:
                    m = 33;
                    break;
                case 101:
                    m = 199;
                    break;
                case 102:
                    m = 8;
                    break;
                case 103:
                    m = 56;
                    break;
                case 104:
                    m = 24;
                    break;
                case 105:
                    m = 43;
                    break;
                case 106:
                    m = 22;
                    break;
                case 107:
                    m = 115;
                    break;
                case 108:
                    m = 3;
                    break;
                case 109:
                    m = 11;
                    break;
                case 110:
                    m = 215;
                    break;
                case 111:
                    m = 9;
                    break;
                case 112:
                    m = 244;
                    break;
                case 113:
                    m = 69;
                    break;
                case 114:
                    m = 2;
                    break;
                case 115:
                    m = 117;
                    break;
                case 116:
                    m = 58;
                    break;
                case 117:
                    m = 150;
                    break;
                case 118:
                    m = 98;
                    break;
                case 119:
                    m = 181;
                    break;
                case 120:
                    m = 255;
                    break;
                case 121:
                    m = 248;
                    break;
                case 122:
                    m = 101;
                    break;
                case 123:
                    m = 20;
                    break;
                case 124:
                    m = 122;
                    break;
                case 125:
                    m = 216;
                    break;
                case 126:
                    m = 77;
                    break;
                case 127:
                    m = 64;
                    break;
                case 128:
                    m = 28;
                    break;
                case 129:
                    m = 218;
                    break;
                case 130:
                    m = 72;
                    break;
                case 131:
                    m = 197;
                    break;
                case 132:
                    m = 57;
                    break;
                case 133:
                    m = 107;
                    break;
                case 134:
                    m = 7;
                    break;
                case 135:
                    m = 30;
                    break;
                case 136:
                    m = 173;
                    break;
                case 137:
                    m = 15;
                    break;
                case 138:
                    m = 26;
                    break;
                case 139:
                    m = 16;
                    break;
                case 140:
                    m = 44;
                    break;
                case 141:
                    m = 155;
                    break;
                case 142:
                    m = 96;
                    break;
                case 143:
                    m = 135;
                    break;
                case 144:
                    m = 40;
                    break;
                case 145:
                    m = 129;
                    break;
                case 146:
                    m = 100;
                    break;
                case 147:
                    m = 148;
                    break;
                case 148:
                    m = 202;
                    break;
                case 149:
                    m = 1;
                    break;
                case 150:
                    m = 29;
                    break;
                case 151:
                    m = 4;
                    break;
                case 152:
                    m = 87;
                    break;
                case 153:
                    m = 110;
                    break;
                case 154:
                    m = 158;
                    break;
                case 155:
                    m = 138;
                    break;
                case 156:
                    m = 80;
                    break;
                case 157:
                    m = 114;
                    break;
                case 158:
                    m = 38;
                    break;
                case 159:
                    m = 226;
                    break;
                case 160:
                    m = 196;
                    break;
                case 161:
                    m = 103;
                    break;
                case 162:
                    m = 47;
                    break;
                case 163:
                    m = 175;
                    break;
                case 164:
                    m = 95;
                    break;
                case 165:
                    m = 48;
                    break;
                case 166:
                    m = 128;
                    break;
                case 167:
                    m = 93;
                    break;
                case 168:
                    m = 79;
                    break;
                case 169:
                    m = 91;
                    break;
                case 170:
                    m = 143;
                    break;
                case 171:
                    m = 65;
                    break;
                case 172:
                    m = 60;
                    break;
                case 173:
                    m = 6;
                    break;
                case 174:
                    m = 125;
                    break;
                case 175:
                    m = 210;
                    break;
                case 176:
                    m = 168;
                    break;
                case 177:
                    m = 131;
                    break;
                case 178:
                    m = 234;
                    break;
                case 179:
                    m = 236;
                    break;
                case 180:
                    m = 157;
                    break;
                case 181:
                    m = 237;
                    break;
                case 182:
                    m = 209;
                    break;
                case 183:
                    m = 152;
                    break;
                case 184:
                    m = 34;
                    break;
                case 185:
                    m = 159;
                    break;
                case 186:
                    m = 81;
                    break;
                case 187:
                    m = 190;
                    break;
                case 188:
                    m = 185;
                    break;
                case 189:
                    m = 223;
                    break;
                case 190:
                    m = 85;
                    break;
                case 191:
                    m = 253;
                    break;
                case 192:
                    m = 233;
                    break;
                case 193:
                    m = 161;
                    break;
                case 194:
                    m = 82;
                    break;
                case 195:
                    m = 207;
                    break;
                case 196:
                    m = 214;
                    break;
                case 197:
                    m = 66;
                    break;
                case 198:
                    m = 211;
                    break;
                case 199:
                    m = 203;
                    break;
                case 200:
                    m = 154;
                    break;
                case 201:
                    m = 13;
                    break;
                case 202:
                    m = 35;
                    break;
                case 203:
                    m = 41;
                    break;
                case 204:
                    m = 192;
                    break;
                case 205:
                    m = 51;
                    break;
                case 206:
                    m = 250;
                    break;
                case 207:
                    m = 59;
                    break;
                case 208:
                    m = 32;
                    break;
                case 209:
                    m = 126;
                    break;
                case 210:
                    m = 137;
                    break;
                case 211:
                    m = 162;
                    break;
                case 212:
                    m = 189;
                    break;
                case 213:
                    m = 251;
                    break;
                case 214:
                    m = 146;
                    break;
                case 215:
                    m = 183;
                    break;
                case 216:
                    m = 165;
                    break;
                case 217:
                    m = 194;
                    break;
                case 218:
                    m = 61;
                    break;
                case 219:
                    m = 89;
                    break;
                case 220:
                    m = 75;
                    break;
                case 221:
                    m = 63;
                    break;
                case 222:
                    m = 90;
                    break;
                case 223:
                    m = 247;
                    break;
                case 224:
                    m = 84;
                    break;
                case 225:
                    m = 149;
                    break;
                case 226:
                    m = 179;
                    break;
                case 227:
                    m = 68;
                    break;
                case 228:
                    m = 120;
                    break;
                case 229:
                    m = 31;
                    break;
                case 230:
                    m = 176;
                    break;
                case 231:
                    m = 252;
                    break;
                case 232:
                    m = 134;
                    break;
                case 233:
                    m = 169;
                    break;
                case 234:
                    m = 182;
                    break;
                case 235:
                    m = 23;
                    break;
                case 236:
                    m = 180;
                    break;
                case 237:
                    m = 232;
                    break;
                case 238:
                    m = 227;
                    break;
                case 239:
                    m = 242;
                    break;
                case 240:
                    m = 70;
                    break;
                case 241:
                    m = 235;
                    break;
                case 242:
                    m = 153;
                    break;
                case 243:
                    m = 239;
                    break;
                case 244:
                    m = 186;
                    break;
                case 245:
                    m = 163;
                    break;
                case 246:
                    m = 55;
                    break;
                case 247:
                    m = 92;
                    break;
                case 248:
                    m = 53;
                    break;
                case 249:
                    m = 130;
                    break;
                case 250:
                    m = 97;
                    break;
                case 251:
                    m = 12;
                    break;
                case 252:
                    m = 166;
                    break;
                case 253:
                    m = 243;
                    break;
                case 254:
                    m = 249;
                    break;
                default:
                    m = 0;
                    break;
            }
            // Low byte of key minus m, wrapped into 0 to 255. For example, a low byte of 237 with
            // m of 240 gives -3, which wraps to 253.
            int evenKey = (key & 255) - m;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // Second byte of key's low 16 bits, treated the same way. Only bits 0 to 15 of key
            // matter, so negative keys such as -21877 are reduced in the same manner.
            int oddKey = ((key & 0xffff) >>> 8) - m;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even positions use evenKey and odd positions use oddKey. After each char, its key is
            // rotated right by three bits within a byte and XORed with the char just produced, so
            // each output char depends on every earlier char of the same parity.
            for (int i = 0; i < chars.length; i++) {
                switch (i % 2) {
                    case 0:
                        chars[i] = (char) (chars[i] ^ evenKey);
                        evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[i]) & 255;
                        break;
                    default:
                        chars[i] = (char) (chars[i] ^ oddKey);
                        oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[i]) & 255;
                        break;
                }
            }

            // Interned before caching, like the entries the static initializer stores, so equal
            // results share one instance.
            s_decoded[resourceIndex] = new String(chars).intern();
        }

        // Both the first call and later calls return the cached value from this slot.
        return s_decoded[resourceIndex];
    }

}
