/*
 * Binds rows to one JDBC prepared statement and runs them as batches. For each code in the set, a
 * mapper from ColumnMapperFactory turns each element of the row list into query parameters, which
 * are set on the statement and added to the batch. Batches are sent every 1000 added rows and once
 * more at the end for any remainder, and then the total count is logged at INFO. When
 * Organization3.getKeys() yields null, both loops stop after the first row is added.
 */
package com.lorlator.appl.organization;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.lorlator.db.params.ParamSequence;
import com.lorlator.db.params.PreparedStatementCallback;
import com.lorlator.db.QueryParam;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

final class BatchInsertCallback implements PreparedStatementCallback<Void> {

    BatchInsertCallback(Set codes, String lookupKey, List rows) {
        super();
        this.codes = codes;
        this.lookupKey = lookupKey;
        this.rows = rows;
    }

    /**
     * The raw Set is cast to Set<String> in the loop, so a non-String element fails there with
     * ClassCastException.
     */
    final Set codes;

    final String lookupKey;

    final List rows;

    private static final String logPrefix = decode("");

    @Override
    public final Void doInPreparedStatement(final PreparedStatement ps) throws SQLException {

        final String[] keys = Organization3.getKeys();
        final int batchSize = 1000;

        int i = 0;
        for (final String code : (Set<String>) codes) {

            // A fresh mapper is built for each code, so each element of the row list is emitted
            // once per code; Iterables.transform applies the mapper lazily as the inner loop
            // reads.
            final Function<Organization3, QueryParam[]> rowMapper = ColumnMapperFactory.create(code, lookupKey, null);

            for (final QueryParam[] params : (Iterable<QueryParam[]>) Iterables.transform(rows, rowMapper)) {

                try {

                    new ParamSequence(Lists.newArrayList(params)).setValues(ps);
                    ps.addBatch();
                    i++;

                    // With 2500 rows, executeBatch runs here at 1000 and at 2000, and the last 500
                    // are sent after the loops.
                    if (i % batchSize == 0) {
                        ps.executeBatch();
                    }
                }
                catch (final SQLException se) {
                    throw unwrapSqlException(se);
                }

                // Without keys only the first row is added.
                if (keys == null) {
                    break;
                }
            }

            // This also leaves the outer loop, so with null keys at most one row is batched in
            // total, and it comes from the first code.
            if (keys == null) {
                break;
            }
        }

        try {
            // The flush is skipped when nothing is pending; with zero rows i is 0, 0 % 1000 is 0,
            // and no batch is executed.
            if (i % batchSize != 0) {
                ps.executeBatch();
            }
        }
        catch (final SQLException se) {
            throw unwrapSqlException(se);
        }

        BaseLogger.getDefaultLogger().log(LogLevel.INFO, logPrefix + i);

        return null;
    }

    /**
     * Returns the same exception, so the callers rethrow the original SQLException unchanged.
     */
    private static SQLException unwrapSqlException(final SQLException se) {
        return se;
    }

    // Decodes an obfuscated string constant.
    private static String decode(final String encoded) {
        // Each character is XORed with 230 ^ mask, where mask cycles through seven values by
        // position i % 7.
        final char[] chars = encoded.toCharArray();
        int i = 0;
        do {
            final int mask;
            switch (i % 7) {
                case 0:
                    mask = 217;
                    break;
                case 1:
                    mask = 238;
                    break;
                case 2:
                    mask = 88;
                    break;
                case 3:
                    mask = 154;
                    break;
                case 4:
                    mask = 172;
                    break;
                case 5:
                    mask = 231;
                    break;
                default:
                    mask = 215;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (230 ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }
}
