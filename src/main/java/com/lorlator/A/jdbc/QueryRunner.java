/*
 * Static helpers that run parameterized SQL on a connection the caller owns and keeps open; only
 * statements and result sets are closed here. Apart from batchUpdate, every method ends in one of
 * two cores: update, which binds the values through prepare and calls executeUpdate, or query with
 * an extractor and an Iterable, which binds the same way, calls executeQuery and hands the open
 * result set to the extractor. The other methods adapt varargs, row mappers, row processors and
 * defaults onto those cores. Each core call is written to the debug log first; an SQLException is
 * logged at error level and rethrown unchecked.
 */
package com.lorlator.A.jdbc;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.lorlator.db.params.JdbcExecutor;
import com.lorlator.db.params.ResultSetExtractor;
import com.lorlator.db.RowMapper;
import com.lorlator.db.RowProcessor;
import com.lorlator.graph.SqlParameter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.UncategorizedSQLException;

/**
 * Runs parameterized SQL on a connection. Each call names the operation (for the log), takes the
 * connection, the SQL with its placeholders and the values bound to them in order. A failure
 * comes back as an unchecked {@link UncategorizedSQLException} carrying the operation's name.
 */
public final class QueryRunner {

    private static final Logger LOG = LoggerFactory.getLogger(QueryRunner.class);

    /**
     * One empty array shared by all callers; having no elements, it cannot be changed by any of
     * them.
     */
    private static final String[] NO_FLAGS = new String[0];

    private QueryRunner() {
    }

    /**
     * The flags of the current run; row loops go on to the last row while they are set.
     */
    public static String[] controlFlags() {
        // Returns the same empty array on every call, so no flag is ever reported as set.
        return NO_FLAGS;
    }

    // ---- statements that change data ----

    public static int update(final String name, final Connection conn, final String sql, final SqlParameter... params) {
        // Arrays.asList wraps the varargs array without copying, so the Iterable core sees the
        // values in the order given.
        return update(name, conn, sql, Arrays.asList(params));
    }

    public static int update(final String name, final Connection conn, final String sql,
            final Iterable<? extends SqlParameter> params) {
        // Logged before preparing, so a statement that then fails still has its SQL and values in
        // the debug log.
        logQuery(conn, name, sql, params);
        // try-with-resources closes the statement once the count is returned or an exception
        // leaves; prepare has already closed it if binding failed.
        try (PreparedStatement ps = prepare(conn, sql, params)) {
            return ps.executeUpdate();
        } catch (final SQLException e) {
            // An SQLException from preparing, binding or running lands here; runtime exceptions
            // pass through unlogged and unwrapped.
            throw failure(conn, name, sql, e);
        }
    }

    /**
     * Same as update; run below is a further alias.
     */
    public static int executeUpdate(final String name, final Connection conn, final String sql, final SqlParameter... params) {
        return update(name, conn, sql, params);
    }

    public static int run(final String name, final Connection conn, final String sql, final SqlParameter... params) {
        return update(name, conn, sql, params);
    }

    /**
     * Runs the statement once for each set of values.
     *
     * @return the number of rows changed
     */
    public static int batchUpdate(final String name, final Connection conn, final String sql,
            final Iterable<SqlParameter[]> batches) {
        // No values are bound here and logQuery is not called; the statement and the batches go to
        // BatchUpdateCallback with a null result set, and its result is narrowed with intValue.
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            return new BatchUpdateCallback(batches, conn, sql, name, System.currentTimeMillis()).execute(ps, null).intValue();
        } catch (final SQLException e) {
            // Wrapped straight away, without the error log line and connection context that
            // failure adds on the other paths.
            throw new UncategorizedSQLException(name, sql, e);
        }
    }

    // ---- queries ----

    public static <T> T query(final String name, final Connection conn, final String sql,
            final ResultSetExtractor<T> extractor, final SqlParameter... params) {
        return query(name, conn, sql, extractor, Arrays.asList(params));
    }

    public static <T> T query(final String name, final Connection conn, final String sql,
            final ResultSetExtractor<T> extractor, final Iterable<? extends SqlParameter> params) {
        logQuery(conn, name, sql, params);
        // Both resources close in reverse order, result set then statement, as soon as extractData
        // returns, so the extractor must finish reading before it returns and must not keep the
        // ResultSet.
        try (PreparedStatement ps = prepare(conn, sql, params); ResultSet rs = ps.executeQuery()) {
            return extractor.extractData(rs);
        } catch (final SQLException e) {
            throw failure(conn, name, sql, e);
        }
    }

    public static void query(final String name, final Connection conn, final String sql,
            final RowProcessor processor, final SqlParameter... params) {
        // Goes through execute, which wraps the processor in a VoidRowExtractor so the same query
        // core runs it; nothing is returned.
        execute(name, conn, sql, processor, Arrays.asList(params));
    }

    /**
     * @return the rows, each mapped
     */
    public static <T> List<T> query(final String name, final Connection conn, final String sql,
            final RowMapper<T> mapper, final SqlParameter... params) {
        // Same as queryList: every row is mapped, with no row limit.
        return queryList(name, conn, sql, mapper, params);
    }

    public static void execute(final String name, final Connection conn, final String sql,
            final RowProcessor processor, final SqlParameter... params) {
        execute(name, conn, sql, processor, Arrays.asList(params));
    }

    public static void execute(final String name, final Connection conn, final String sql,
            final RowProcessor processor, final Iterable<? extends SqlParameter> params) {
        query(name, conn, sql, new VoidRowExtractor(processor), params);
    }

    /** Runs a statement that returns no rows. */
    public static void execute(final String name, final Connection conn, final String sql, final SqlParameter... params) {
        // The update count is dropped.
        update(name, conn, sql, params);
    }

    public static void execute(final String name, final Connection conn, final String sql, final List<SqlParameter> params) {
        // The list is copied to an array only to reach the varargs overload, which wraps it again
        // with Arrays.asList; a null list throws NullPointerException here.
        update(name, conn, sql, params.toArray(new SqlParameter[0]));
    }

    public static void forEachRow(final String name, final Connection conn, final String sql,
            final RowProcessor processor, final SqlParameter... params) {
        // forEachRow, runQuery and run with a processor all pass straight to execute.
        execute(name, conn, sql, processor, params);
    }

    public static void runQuery(final String name, final Connection conn, final String sql,
            final RowProcessor processor, final SqlParameter... params) {
        execute(name, conn, sql, processor, params);
    }

    public static void run(final String name, final Connection conn, final String sql,
            final RowProcessor processor, final SqlParameter... params) {
        execute(name, conn, sql, processor, params);
    }

    public static <T> List<T> queryList(final String name, final Connection conn, final String sql,
            final RowMapper<T> mapper, final SqlParameter... params) {
        return queryList(name, conn, sql, mapper, Arrays.asList(params));
    }

    public static <T> List<T> queryList(final String name, final Connection conn, final String sql,
            final RowMapper<T> mapper, final Iterable<? extends SqlParameter> params) {
        // Integer.MAX_VALUE as the limit means the loop below ends only when the rows run out.
        return queryList(name, conn, sql, Integer.MAX_VALUE, mapper, params);
    }

    /**
     * @return at most maxRows rows, each mapped
     */
    public static <T> List<T> queryList(final String name, final Connection conn, final String sql, final int maxRows,
            final RowMapper<T> mapper, final Iterable<? extends SqlParameter> params) {
        return query(name, conn, sql, rs -> {
            final List<T> rows = new ArrayList<>();
            // The size check comes before rs.next(), so the cursor never moves past the limit:
            // with maxRows 2 and five rows, next is called twice and rows three to five are never
            // fetched; maxRows 0 or less gives an empty list without reading.
            while (rows.size() < maxRows && rs.next()) {
                // A row that the mapper turns into null is still added.
                rows.add(mapper.mapRow(rs));
            }
            return rows;
        }, params);
    }

    public static <T> List<T> queryForList(final String name, final Connection conn, final String sql,
            final RowMapper<T> mapper, final SqlParameter... params) {
        return queryList(name, conn, sql, mapper, params);
    }

    public static <T> ImmutableList<T> queryAll(final String name, final Connection conn, final String sql,
            final RowMapper<T> mapper, final SqlParameter... params) {
        // ImmutableList.copyOf rejects null elements, so a mapper that returns null for any row
        // makes this throw NullPointerException after the query has run.
        return ImmutableList.copyOf(queryList(name, conn, sql, mapper, params));
    }

    public static <T> Optional<T> queryOptional(final String name, final Connection conn, final String sql,
            final RowMapper<T> mapper, final Iterable<? extends SqlParameter> params) {
        // fromNullable gives absent both when no row is found and when the mapper maps the first
        // row to null; callers cannot tell these apart.
        return Optional.fromNullable(query(name, conn, sql, firstRow(mapper), params));
    }

    /**
     * @return the first row, mapped; null where the query finds none
     */
    public static <T> T queryFirst(final String name, final Connection conn, final String sql,
            final RowMapper<T> mapper, final SqlParameter... params) {
        // Only the first row is read; further rows are ignored rather than treated as an error.
        return query(name, conn, sql, firstRow(mapper), params);
    }

    public static <T> T queryOne(final String name, final Connection conn, final String sql,
            final RowMapper<T> mapper, final SqlParameter... params) {
        // queryOne and the other single value names below all return queryFirst's result
        // unchanged, nulls included.
        return queryFirst(name, conn, sql, mapper, params);
    }

    public static <T> T querySingle(final String name, final Connection conn, final String sql,
            final RowMapper<T> mapper, final SqlParameter... params) {
        return queryFirst(name, conn, sql, mapper, params);
    }

    public static <T> T querySingleValue(final String name, final Connection conn, final String sql,
            final RowMapper<T> mapper, final SqlParameter... params) {
        return queryFirst(name, conn, sql, mapper, params);
    }

    public static <T> T queryScalar(final String name, final Connection conn, final String sql,
            final RowMapper<T> mapper, final SqlParameter... params) {
        return queryFirst(name, conn, sql, mapper, params);
    }

    public static <T> T queryValue(final String name, final Connection conn, final String sql,
            final RowMapper<T> mapper, final SqlParameter... params) {
        return queryFirst(name, conn, sql, mapper, params);
    }

    public static <T> T queryValue(final String name, final Connection conn, final String sql,
            final ResultSetExtractor<T> extractor, final SqlParameter... params) {
        // Unlike queryValue with a mapper, here the extractor decides how many rows to read.
        return query(name, conn, sql, extractor, params);
    }

    public static <T> T queryForValue(final String name, final Connection conn, final String sql,
            final RowMapper<T> mapper, final SqlParameter... params) {
        return queryFirst(name, conn, sql, mapper, params);
    }

    public static <T> T queryForObject(final String name, final Connection conn, final String sql,
            final RowMapper<T> mapper, final SqlParameter... params) {
        return queryFirst(name, conn, sql, mapper, params);
    }

    public static <T> T selectValue(final String name, final Connection conn, final String sql,
            final RowMapper<T> mapper, final SqlParameter... params) {
        return queryFirst(name, conn, sql, mapper, params);
    }

    public static String queryForString(final String name, final Connection conn, final String sql,
            final RowMapper<String> mapper, final SqlParameter... params) {
        return queryFirst(name, conn, sql, mapper, params);
    }

    public static Integer queryInteger(final String name, final Connection conn, final String sql,
            final RowMapper<Integer> mapper, final SqlParameter... params) {
        return queryFirst(name, conn, sql, mapper, params);
    }

    public static Integer selectIntWithParameters(final String name, final Connection conn, final String sql,
            final RowMapper<Integer> mapper, final SqlParameter... params) {
        return queryFirst(name, conn, sql, mapper, params);
    }

    /**
     * @return the first row's value; 0 where the query finds no row or a NULL
     */
    public static int selectInt(final String name, final Connection conn, final String sql,
            final RowMapper<Integer> mapper, final SqlParameter... params) {
        final Integer value = queryFirst(name, conn, sql, mapper, params);
        // No row and a mapper that gives null both become 0, so a stored 0 cannot be told from
        // absence.
        return value == null ? 0 : value.intValue();
    }

    public static Boolean queryBoolean(final String name, final Connection conn, final String sql,
            final ResultSetExtractor<Boolean> extractor, final SqlParameter... params) {
        // With ConnectionSource.BOOLEAN or EXISTS this yields false for an empty result, never
        // null; other extractors may differ.
        return query(name, conn, sql, extractor, params);
    }

    public static Boolean queryForBoolean(final String name, final Connection conn, final String sql,
            final ResultSetExtractor<Boolean> extractor, final SqlParameter... params) {
        return query(name, conn, sql, extractor, params);
    }

    // ---- log ----

    public static void logQuery(final Connection conn, final String name, final String sql,
            final Iterable<? extends SqlParameter> params) {
        // The guard skips traceContext, and so JdbcExecutor.logContext, when debug is off.
        if (LOG.isDebugEnabled()) {
            // params prints through its toString; for a varargs call it is an Arrays.asList list,
            // so an IntValue of 42 and a NullArgument show as [42, NULL].
            LOG.debug("{} [{}]: {} {}", name, traceContext(conn), sql, params);
        }
    }

    public static void logQuery(final Connection conn, final String name, final String sql, final SqlParameter... params) {
        logQuery(conn, name, sql, Arrays.asList(params));
    }

    /**
     * Names the database a connection is on, for the log.
     */
    public static String traceContext(final Connection conn) {
        return JdbcExecutor.logContext(conn);
    }

    public static void traceBatch(final String context, final String sql, final String operation, final SqlParameter[] batch) {
        if (LOG.isDebugEnabled()) {
            // Arrays.toString lists the array's elements, where the array's own toString would
            // print only its identity.
            LOG.debug("{} [{}] batch: {} {}", operation, context, sql, Arrays.toString(batch));
        }
    }

    public static void traceError(final String context, final String sql, final String operation, final SQLException e) {
        // SLF4J treats the last argument, a Throwable with no placeholder left for it, as the
        // exception, so its stack trace is logged after the message.
        LOG.error("{} [{}] failed: {}", operation, context, sql, e);
    }

    // ---- helpers ----

    private static PreparedStatement prepare(final Connection conn, final String sql,
            final Iterable<? extends SqlParameter> params) throws SQLException {
        final PreparedStatement ps = conn.prepareStatement(sql);
        try {
            new CompositeParameter(params).bind(ps);
        } catch (final SQLException | RuntimeException e) {
            // Closed here because the caller's try-with-resources has not received the statement
            // yet; without this a binding failure would leave it open.
            ps.close();
            throw e;
        }
        return ps;
    }

    private static <T> ResultSetExtractor<T> firstRow(final RowMapper<T> mapper) {
        // next() moves to the first row; an empty result gives null without calling the mapper.
        return rs -> rs.next() ? mapper.mapRow(rs) : null;
    }

    private static UncategorizedSQLException failure(final Connection conn, final String name, final String sql,
            final SQLException e) {
        // Logged with the connection's context before wrapping; returned rather than thrown, so
        // callers write throw failure(...) and the compiler sees the branch end.
        traceError(traceContext(conn), sql, name, e);
        return new UncategorizedSQLException(name, sql, e);
    }
}
