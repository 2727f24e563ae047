/*
 * Funnels every public query and update into the private run method. That method prepares the
 * statement on the caller's connection, binds and logs the values, and hands the statement to a
 * callback chosen by the entry point. The public methods differ in how the result is read: an
 * update count, a batch, a row processor, an extractor, a mapped list, a single row, or rows read
 * by a LookupMode. Most of them forward unchanged to a few core overloads. Varargs forms wrap
 * their array with Arrays.asList so that every path reaches run with an Iterable. Lookup results
 * are converted to String, Integer or Number after run returns, outside its SQLException handling.
 */
package com.lorlator.db.params;

import com.google.common.collect.ImmutableList;
import com.lorlator.db.QueryParam;
import com.lorlator.db.RowMapper;
import com.lorlator.db.RowProcessor;
import com.lorlator.hierarchy.LookupMode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.springframework.jdbc.UncategorizedSQLException;

/**
 * Runs SQL with {@link QueryParam} values on a connection. Each call names the operation (for the
 * log), takes the connection, the SQL with its placeholders and the values bound to them in order.
 * Rows are read through an {@link InternedResultSet}. A failure is logged and comes back as an
 * unchecked {@link UncategorizedSQLException} carrying the operation's name.
 */
public final class QueryRunner {

    /**
     * Shared zero-length array that toArray returns for a null iterable and passes to
     * List.toArray, which hands back this same instance for an empty list and allocates a new
     * array otherwise; having no elements, it cannot be altered by any caller.
     */
    private static final QueryParam[] NO_PARAMS = new QueryParam[0];

    /**
     * Only static methods are offered; the constructor throws so that no instance can be made,
     * even through reflection.
     */
    private QueryRunner() {
        throw new AssertionError();
    }

    // ---- statements that change data ----

    public static int update(final String name, final Connection con, final String sql, final QueryParam... params) {
        // A call with no values gives an empty varargs array, so an empty list and nothing bound.
        return update(name, con, sql, Arrays.asList(params));
    }

    public static int update(final String name, final Connection con, final String sql,
            final Iterable<? extends QueryParam> params) {
        // run returns the callback's result boxed, and intValue turns it into the int returned
        // here.
        return run(name, con, sql, new UpdateCallback(), params).intValue();
    }

    public static int executeUpdate(final String name, final Connection con, final String sql, final QueryParam... params) {
        // This and the execute methods below are aliases that forward their arguments unchanged to
        // the matching update overload, so a change to update reaches them all.
        return update(name, con, sql, params);
    }

    public static int executeUpdate(final String name, final Connection con, final String sql,
            final Iterable<? extends QueryParam> params) {
        return update(name, con, sql, params);
    }

    public static int execute(final String name, final Connection con, final String sql, final QueryParam... params) {
        return update(name, con, sql, params);
    }

    public static int execute(final String name, final Connection con, final String sql,
            final Iterable<? extends QueryParam> params) {
        return update(name, con, sql, params);
    }

    /**
     * Runs the statement once for each array of values, as one batch.
     *
     * @return the number of rows changed
     */
    public static int batchUpdate(final String name, final Connection con, final String sql,
            final Iterable<? extends QueryParam[]> batches) {
        // The start time is read here, before run prepares the statement, and handed to the
        // callback together with the batches, connection, SQL and name.
        final BatchUpdateCallback callback = new BatchUpdateCallback(batches, con, sql, name, System.nanoTime());
        // run gets an empty value list, so it binds nothing itself; the values of each batch reach
        // the statement only through the callback that holds them.
        return run(name, con, sql, callback, Collections.<QueryParam> emptyList()).intValue();
    }

    public static int executeBatch(final String name, final Connection con, final String sql,
            final Iterable<? extends QueryParam[]> batches) {
        return batchUpdate(name, con, sql, batches);
    }

    // ---- queries handing each row to a processor ----

    public static void execute(final String name, final Connection con, final String sql,
            final RowProcessor processor, final QueryParam... params) {
        execute(name, con, sql, processor, Arrays.asList(params));
    }

    public static void execute(final String name, final Connection con, final String sql,
            final RowProcessor processor, final Iterable<? extends QueryParam> params) {
        // The processor is wrapped as an extractor and run through the extractor query; that
        // query's result is dropped, so rows reach the caller only through what the processor does
        // with them.
        query(name, con, sql, new RowProcessorVoidExtractor(processor), params);
    }

    public static void query(final String name, final Connection con, final String sql,
            final RowProcessor processor, final QueryParam... params) {
        // This overload and the public run, forEachRow, forEach, queryEach and executeList methods
        // below all forward unchanged to execute with a processor; that public run takes a
        // RowProcessor and is distinct from the private run that takes a callback.
        execute(name, con, sql, processor, params);
    }

    public static void query(final String name, final Connection con, final String sql,
            final RowProcessor processor, final Iterable<? extends QueryParam> params) {
        execute(name, con, sql, processor, params);
    }

    public static void run(final String name, final Connection con, final String sql,
            final RowProcessor processor, final QueryParam... params) {
        execute(name, con, sql, processor, params);
    }

    public static void forEachRow(final String name, final Connection con, final String sql,
            final RowProcessor processor, final QueryParam... params) {
        execute(name, con, sql, processor, params);
    }

    public static void forEach(final String name, final Connection con, final String sql,
            final RowProcessor processor, final QueryParam... params) {
        execute(name, con, sql, processor, params);
    }

    public static void queryEach(final String name, final Connection con, final String sql,
            final RowProcessor processor, final QueryParam... params) {
        execute(name, con, sql, processor, params);
    }

    public static void queryEach(final String name, final Connection con, final String sql,
            final RowProcessor processor, final Iterable<? extends QueryParam> params) {
        execute(name, con, sql, processor, params);
    }

    public static void executeList(final String name, final Connection con, final String sql,
            final RowProcessor processor, final QueryParam... params) {
        execute(name, con, sql, processor, params);
    }

    public static void executeList(final String name, final Connection con, final String sql,
            final RowProcessor processor, final Iterable<? extends QueryParam> params) {
        execute(name, con, sql, processor, params);
    }

    /** Hands at most maxRows rows to the processor. */
    public static void query(final String name, final Connection con, final String sql, final int maxRows,
            final RowProcessor processor, final QueryParam... params) {
        // The limit travels only inside the wrapping processor; run sets no maximum row count on
        // the statement.
        query(name, con, sql, new LimitedRowProcessor(maxRows, processor), Arrays.asList(params));
    }

    // ---- queries read by an extractor ----

    public static <T> T query(final String name, final Connection con, final String sql,
            final ResultSetExtractor<T> extractor, final QueryParam... params) {
        return query(name, con, sql, extractor, Arrays.asList(params));
    }

    @SuppressWarnings("unchecked")
    public static <T> T query(final String name, final Connection con, final String sql,
            final ResultSetExtractor<T> extractor, final Iterable<? extends QueryParam> params) {
        // The cast is unchecked: whatever the extractor built is taken as T without a check, so a
        // wrong T fails only where the caller uses the result.
        return (T) run(name, con, sql, new QueryCallback(new ExtractorAdapter(extractor)), params);
    }

    public static <T> T execute(final String name, final Connection con, final String sql,
            final ResultSetExtractor<T> extractor, final QueryParam... params) {
        return query(name, con, sql, extractor, params);
    }

    public static <T> T execute(final String name, final Connection con, final String sql,
            final ResultSetExtractor<T> extractor, final Iterable<? extends QueryParam> params) {
        return query(name, con, sql, extractor, params);
    }

    // ---- queries of mapped rows ----

    public static <T> List<T> queryList(final String name, final Connection con, final String sql,
            final RowMapper<T> mapper, final QueryParam... params) {
        return queryList(name, con, sql, mapper, Arrays.asList(params));
    }

    public static <T> List<T> queryList(final String name, final Connection con, final String sql,
            final RowMapper<T> mapper, final Iterable<? extends QueryParam> params) {
        // A fresh mutable ArrayList per call, filled by the collector while run reads the rows;
        // with no rows it stays empty rather than null.
        final List<T> rows = new ArrayList<T>();
        // run's own result is ignored because the rows are gathered into the list; the collector
        // also gets a start time read before the statement is prepared, and the SQL.
        run(name, con, sql, new QueryCallback(new ListRowCollector(rows, mapper, System.nanoTime(), sql)), params);
        // If run throws, this line is never reached, so no partly filled list escapes.
        return rows;
    }

    /**
     * This and the following query, execute, queryForList, queryRows, queryRowsAlt and
     * queryRecords methods forward unchanged to queryList; only queryAll copies the result.
     */
    public static <T> List<T> query(final String name, final Connection con, final String sql,
            final RowMapper<T> mapper, final QueryParam... params) {
        return queryList(name, con, sql, mapper, params);
    }

    public static <T> List<T> query(final String name, final Connection con, final String sql,
            final RowMapper<T> mapper, final Iterable<? extends QueryParam> params) {
        return queryList(name, con, sql, mapper, params);
    }

    public static <T> List<T> execute(final String name, final Connection con, final String sql,
            final RowMapper<T> mapper, final QueryParam... params) {
        return queryList(name, con, sql, mapper, params);
    }

    public static <T> List<T> queryForList(final String name, final Connection con, final String sql,
            final RowMapper<T> mapper, final QueryParam... params) {
        return queryList(name, con, sql, mapper, params);
    }

    public static <T> List<T> queryForList(final String name, final Connection con, final String sql,
            final RowMapper<T> mapper, final Iterable<? extends QueryParam> params) {
        return queryList(name, con, sql, mapper, params);
    }

    public static <T> ImmutableList<T> queryAll(final String name, final Connection con, final String sql,
            final RowMapper<T> mapper, final QueryParam... params) {
        // Guava's ImmutableList.copyOf rejects null elements, so a mapper that returns null for
        // any row makes this throw NullPointerException after the query has already run.
        return ImmutableList.copyOf(queryList(name, con, sql, mapper, params));
    }

    public static <T> List<T> queryRows(final String name, final Connection con, final String sql,
            final RowMapper<T> mapper, final Iterable<? extends QueryParam> params) {
        return queryList(name, con, sql, mapper, params);
    }

    public static <T> List<T> queryRowsAlt(final String name, final Connection con, final String sql,
            final RowMapper<T> mapper, final QueryParam... params) {
        return queryList(name, con, sql, mapper, params);
    }

    public static <T> List<T> queryRecords(final String name, final Connection con, final String sql,
            final RowMapper<T> mapper, final QueryParam... params) {
        return queryList(name, con, sql, mapper, params);
    }

    public static <T> List<T> queryRecords(final String name, final Connection con, final String sql,
            final RowMapper<T> mapper, final Iterable<? extends QueryParam> params) {
        return queryList(name, con, sql, mapper, params);
    }

    // ---- queries of one row ----

    /**
     * @return the first row, mapped; null where the query finds none
     */
    public static <T> T queryForObject(final String name, final Connection con, final String sql,
            final RowMapper<T> mapper, final QueryParam... params) {
        return queryForObject(name, con, sql, mapper, Arrays.asList(params));
    }

    @SuppressWarnings("unchecked")
    public static <T> T queryForObject(final String name, final Connection con, final String sql,
            final RowMapper<T> mapper, final Iterable<? extends QueryParam> params) {
        // The single-row wrapper around the caller's mapper produces the callback's value, which
        // run returns and this line casts unchecked to T.
        return (T) run(name, con, sql, new QueryCallback(new SingleRowMapper(mapper)), params);
    }

    /**
     * queryOne, querySingle, findFirst, queryValue and queryValueWithParams all forward to
     * queryForObject unchanged.
     */
    public static <T> T queryOne(final String name, final Connection con, final String sql,
            final RowMapper<T> mapper, final QueryParam... params) {
        return queryForObject(name, con, sql, mapper, params);
    }

    public static <T> T querySingle(final String name, final Connection con, final String sql,
            final RowMapper<T> mapper, final QueryParam... params) {
        return queryForObject(name, con, sql, mapper, params);
    }

    public static <T> T findFirst(final String name, final Connection con, final String sql,
            final RowMapper<T> mapper, final QueryParam... params) {
        return queryForObject(name, con, sql, mapper, params);
    }

    public static <T> T queryValue(final String name, final Connection con, final String sql,
            final RowMapper<T> mapper, final QueryParam... params) {
        return queryForObject(name, con, sql, mapper, params);
    }

    public static <T> T queryValueWithParams(final String name, final Connection con, final String sql,
            final RowMapper<T> mapper, final QueryParam... params) {
        return queryForObject(name, con, sql, mapper, params);
    }

    // ---- lookups: a row read the way a LookupMode says ----

    @SuppressWarnings("unchecked")
    public static <T> T queryForObject(final String name, final Connection con, final String sql,
            final LookupMode mode, final QueryParam... params) {
        // The mode itself serves as the row mapper; the cast to RowMapper is checked at run time,
        // so a mode that is not one throws ClassCastException here.
        return (T) queryForObject(name, con, sql, (RowMapper<Object>) mode, params);
    }

    public static <T> T queryOne(final String name, final Connection con, final String sql,
            final LookupMode mode, final QueryParam... params) {
        return queryForObject(name, con, sql, mode, params);
    }

    public static <T> T querySingle(final String name, final Connection con, final String sql,
            final LookupMode mode, final QueryParam... params) {
        return queryForObject(name, con, sql, mode, params);
    }

    public static <T> T findFirst(final String name, final Connection con, final String sql,
            final LookupMode mode, final QueryParam... params) {
        return queryForObject(name, con, sql, mode, params);
    }

    public static <T> T queryValue(final String name, final Connection con, final String sql,
            final LookupMode mode, final QueryParam... params) {
        return queryForObject(name, con, sql, mode, params);
    }

    public static String queryString(final String name, final Connection con, final String sql,
            final LookupMode mode, final QueryParam... params) {
        final Object value = queryForObject(name, con, sql, (RowMapper<Object>) mode, params);
        // A null value stays null; anything else becomes its toString text, so an Integer 7 gives
        // "7".
        return value == null ? null : value.toString();
    }

    public static Integer selectInteger(final String name, final Connection con, final String sql,
            final LookupMode mode, final QueryParam... params) {
        final Object value = queryForObject(name, con, sql, (RowMapper<Object>) mode, params);
        // An Integer, or null, is returned as it is.
        if (value == null || value instanceof Integer) {
            return (Integer) value;
        }
        // Other numbers are narrowed by intValue, so a BigDecimal 3.9 gives 3 and a Long
        // 5000000000 wraps to 705032704; other values are trimmed and parsed, so " 42 " gives 42,
        // while "4.2" throws NumberFormatException, which escapes unwrapped since it happens after
        // run.
        return Integer.valueOf(value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim()));
    }

    /**
     * @return the first row's value as a number; 0 where the query finds no row or a NULL
     */
    public static Number queryForNumber(final String name, final Connection con, final String sql,
            final LookupMode mode, final QueryParam... params) {
        final Object value = queryForObject(name, con, sql, (RowMapper<Object>) mode, params);
        if (value == null) {
            // A missing row and an SQL NULL both come back as Integer 0, the same as a stored
            // zero.
            return Integer.valueOf(0);
        }
        // A Number keeps its own type; other values are trimmed and parsed as BigDecimal, so "
        // 12.50 " gives 12.50, and non-numeric text throws NumberFormatException outside run's
        // handling.
        return value instanceof Number ? (Number) value : new java.math.BigDecimal(value.toString().trim());
    }

    public static Number queryNumber(final String name, final Connection con, final String sql,
            final LookupMode mode, final QueryParam... params) {
        return queryForNumber(name, con, sql, mode, params);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> queryForList(final String name, final Connection con, final String sql,
            final LookupMode mode, final QueryParam... params) {
        // The casts here and in the two methods below are unchecked: elements keep whatever type
        // the mode produced, so a wrong T fails only when the caller reads an element.
        return (List<T>) queryList(name, con, sql, (RowMapper<Object>) mode, params);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> queryList(final String name, final Connection con, final String sql,
            final LookupMode mode, final QueryParam... params) {
        return (List<T>) queryList(name, con, sql, (RowMapper<Object>) mode, params);
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> query(final String name, final Connection con, final String sql,
            final LookupMode mode, final QueryParam... params) {
        return (List<T>) queryList(name, con, sql, (RowMapper<Object>) mode, params);
    }

    @SuppressWarnings("unchecked")
    public static <T> ImmutableList<T> queryAll(final String name, final Connection con, final String sql,
            final LookupMode mode, final QueryParam... params) {
        // The copy rejects null elements, so any row for which the mode yields null makes this
        // throw NullPointerException.
        return (ImmutableList<T>) ImmutableList.copyOf(queryList(name, con, sql, (RowMapper<Object>) mode, params));
    }

    public static List<String> queryStrings(final String name, final Connection con, final String sql,
            final LookupMode mode, final QueryParam... params) {
        final List<String> values = new ArrayList<String>();
        // Null entries are kept as null, so the result has one entry per row, in row order.
        for (final Object value : queryList(name, con, sql, (RowMapper<Object>) mode, params)) {
            values.add(value == null ? null : value.toString());
        }
        return values;
    }

    // ---- the run ----

    /**
     * Prepares the statement, binds the values, logs them and hands the statement to the callback.
     */
    private static <T> T run(final String name, final Connection con, final String sql,
            final PreparedStatementCallback2<T> callback, final Iterable<? extends QueryParam> params) {
        // Computed before the try so the catch can log with it.
        final String context = JdbcExecutor.logContext(con);
        // Try-with-resources closes only the statement, after the callback returns or throws; the
        // connection stays open and remains the caller's. Closing a statement also closes its
        // result sets under JDBC, so the callback must finish reading rows before it returns.
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            final QueryParam[] values = toArray(params);
            // ParamSequence receives the values in iteration order, which is the placeholder
            // order.
            new ParamSequence(values).setValues(ps);
            // Logged before the callback runs, so the values show in the log even when running the
            // statement fails.
            JdbcExecutor.logParams(context, sql, name, values);
            // run returns the callback's value unchanged.
            return callback.doInStatement(ps, null);
        } catch (final SQLException e) {
            // Only SQLException is logged and wrapped here; unchecked exceptions from binding or
            // callbacks pass through without this log entry.
            JdbcExecutor.logError(context, sql, name, e);
            // The operation's name and the SQL go into Spring's unchecked exception, with the
            // SQLException as its cause.
            throw new UncategorizedSQLException(name, sql, e);
        }
    }

    private static QueryParam[] toArray(final Iterable<? extends QueryParam> params) {
        // A null iterable means no values.
        if (params == null) {
            return NO_PARAMS;
        }
        // Any Iterable is copied through a list, since its size is not known up front; three
        // values give an array of length three in iteration order.
        final List<QueryParam> list = new ArrayList<QueryParam>();
        for (final QueryParam param : params) {
            list.add(param);
        }
        return list.toArray(NO_PARAMS);
    }
}
