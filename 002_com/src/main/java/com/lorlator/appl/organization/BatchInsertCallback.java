/*
 * Sends rows to a prepared statement in JDBC batches. For each signature string it gets a row
 * function from OrganizationAction.createRowFunction with the shared term code, maps the elements
 * of rows to parameter arrays, binds each array and adds it to the batch. Full batches of 1000 are
 * executed as they fill, and any remainder is executed after the loops. The total row count is
 * then logged behind a prefix built once in the static initializer.
 */
package com.lorlator.appl.organization;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.lorlator.database.BatchCallback;
import com.lorlator.database.SqlParams;
import com.lorlator.db.QueryParam;
import com.lorlator.util.logging.LogLevel;
import com.lorlator.util.logging.LogManager;
import com.lorlator.view.ViewContext;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

final class BatchInsertCallback implements BatchCallback<Void> {

    /**
     * These are raw collections: signatures is read as String elements, and each element of rows
     * is handed to the row function, so any other element type fails at the cast or inside that
     * function. The constructor keeps the caller's references.
     */
    final Set signatures;
    final String termCode;
    final List rows;

    private static final String logPrefix;

    BatchInsertCallback(final Set signatures, final String termCode, final List rows) {
        this.signatures = signatures;
        this.termCode = termCode;
        this.rows = rows;
    }

    @Override
    public final Void doInPreparedStatement(final PreparedStatement stmt) throws SQLException {
        final ViewContext[] ctx = Organization2.getViewContexts();
        // Batch size example: with 2500 bound rows, executeBatch runs after rows 1000 and 2000,
        // and the final flush sends the last 500.
        final int bsize = 1000;
        int rowcount = 0;
        for (final Iterator it = signatures.iterator(); it.hasNext(); ) {
            final Function f = OrganizationAction.createRowFunction((String) it.next(), termCode, null);
            // Iterables.transform is a lazy view, so the row function runs once for each element
            // as the loop reaches it, not up front.
            for (final QueryParam[] params : (Iterable<QueryParam[]>) (Iterable) Iterables.transform(rows, f)) {
                try {
                    new SqlParams(Lists.newArrayList(params)).bind(stmt);
                    stmt.addBatch();
                    if (++rowcount % bsize == 0) {
                        stmt.executeBatch();
                    }
                } catch (final SQLException e) {
                    throw unwrap(e);
                }
                if (ctx != null) {
                    break;
                }
            }
            if (ctx != null) {
                break;
            }
        }
        try {
            // This is skipped when the count is an exact multiple of 1000, including zero, because
            // those rows were already sent or none were added.
            if (rowcount % bsize != 0) {
                stmt.executeBatch();
            }
        } catch (final SQLException e) {
            throw unwrap(e);
        }
        LogManager.getLogger().log(LogLevel.INFO, BatchInsertCallback.logPrefix + rowcount);
        return null;
    }

    private static SQLException unwrap(final SQLException e) {
        return e;
    }


    static {
        final char[] chars = ""
                .toCharArray();
        int index = 0;
        // decodes the characters in place
        do {
            final int mask;
            // index % 7 cycles through seven masks, so positions 0, 7 and 14 share a mask. Each
            // character is XORed with 107 ^ mask.
            switch (index % 7) {
                case 0:
                    mask = 58;
                    break;
                case 1:
                    mask = 251;
                    break;
                case 2:
                    mask = 141;
                    break;
                case 3:
                    mask = 162;
                    break;
                case 4:
                    mask = 1;
                    break;
                case 5:
                    mask = 141;
                    break;
                default:
                    mask = 131;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (107 ^ mask));
            index++;
        } while (index < chars.length);
        logPrefix = new String(chars).intern();
    }

}
