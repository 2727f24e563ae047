/*
 * Runs one JDBC batch update. Each element of the iterable is cast to a parameter array, bound to
 * the shared prepared statement, logged and added to the batch. The batch then executes once and a
 * single affected-row count is returned. On Oracle connections the count is the statement's update
 * count; on other connections it is the sum of the per-entry counts. When JdbcExecutor reports
 * stop-after-first, only the first parameter set is added and only the first count is summed.
 */
package com.lorlator.db.params;

import com.lorlator.hierarchy.DatabaseType;
import com.lorlator.data.QueryLog;
import com.lorlator.db.QueryParam;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

@SuppressWarnings("AccessingNonPublicFieldOfAnotherObject")
final class BatchUpdateCallback implements PreparedStatementCallback2<Integer> {
    /**
     * Each element must be a QueryParam array; any other element type fails the cast in
     * doInStatement with a ClassCastException.
     */
    final Iterable statements;
    final Connection connection;
    final String sql;
    final String label;
    /**
     * Passed unchanged to QueryLog.logTiming when the batch succeeds.
     */
    final long startNanos;
    BatchUpdateCallback(Iterable statements, Connection connection, String sql, String label, long startNanoTime) {
        this.statements = statements;
        this.connection = connection;
        this.sql = sql;
        this.label = label;
        this.startNanos = startNanoTime;
    }
    @Override
    public Integer doInStatement(PreparedStatement statement, ResultSet results)
            throws SQLException {
        // Read once so the bind loop and the count loop agree on whether to stop after the first
        // entry.
        boolean singleBatch = JdbcExecutor.stopAfterFirst();
        try {
            // apply the parameters and add to the batch
            for (Object statement1 : statements) {
                QueryParam[] params = (QueryParam[]) statement1;
                new ParamSequence(params).setValues(statement);
                JdbcExecutor.logParams(JdbcExecutor.logContext(connection), sql, label, params);
                // Must follow setValues, because addBatch adds the parameter set currently bound
                // to the statement.
                statement.addBatch();
                if (singleBatch) break;
            }
            // execute the batch
            int[] rowCountResults = statement.executeBatch();
            int intUpdateCount;
            if (DatabaseType.forConnection(connection) == DatabaseType.ORACLE) {
                // use the batch count
                intUpdateCount = statement.getUpdateCount();
            }
            else {
                // sum the row count result
                intUpdateCount = 0;
                // For per-entry counts {2, 0, 3} the sum is 5; with stop-after-first only the
                // first entry, 2, is counted. Negative driver codes such as
                // Statement.SUCCESS_NO_INFO are added as they are.
                for (int i = 0; i < rowCountResults.length; ++i) {
                    intUpdateCount += rowCountResults[i];
                    if (singleBatch) break;
                }
            }
            // return the aggregated update counts for the operation
            QueryLog.logTiming(startNanos, sql, logLabel, intUpdateCount);
            return intUpdateCount;
        } catch (SQLException ex) {
            JdbcExecutor.logError(JdbcExecutor.logContext(connection), sql, label, ex);
            // Rethrown unchanged after logging, so the caller sees the original driver exception.
            throw ex;
        }
    }
    /**
     * Built once at class initialization and used only as the label in the timing log.
     */
    private final static String logLabel = decodeLabel("".toCharArray());
    /** Decode the encoded label characters in place */
    private static String decodeLabel(char[] chars) {
        int index = 0;
        do {
            int key;
            // The key repeats every seven positions, so position 9 uses the same key as position
            // 2; each character is XORed with 180 combined with that key.
            switch (index % 7) {
                case 0:
                    key = 173;
                    break;
                case 1:
                    key = 135;
                    break;
                case 2:
                    key = 207;
                    break;
                case 3:
                    key = 138;
                    break;
                case 4:
                    key = 26;
                    break;
                case 5:
                    key = 208;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (180 ^ key));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
