/*
 * Copies each row of a result set into an InsertTask and runs it through the QueryExecutor before
 * going on to the next row, so each source row leads to one InsertHelper.insertRecord call. The
 * session, context, options and handler are package-private fields so the task can read them
 * through its owner. A running count of rows whose insert returned normally drives a progress log
 * line every tenth row. After the insert, ViewContext.init is called if InsertHelper reported not
 * ready before the insert.
 */
package com.lorlator.store.rows;

import com.lorlator.db.QueryExecutor;
import com.lorlator.db.RowProcessor;
import com.lorlator.view.ViewContext;

 final class RowInserter implements RowProcessor {

    private final QueryExecutor executor;
    final com.lorlator.appl.ConnectionBoundFactory session;
    final com.lorlator.appl.course.ActionOutcome context;
    final com.lorlator.db.Named options;
    /**
     * Incremented only after runQuery returns normally, so a row whose insert failed is not
     * counted.
     */
    private int rowCount = 0;
    final com.lorlator.appl.catalog.model.CatalogRecord handler;
    private static final String PROGRESS_MESSAGE;

    static {
        // Decodes the obfuscated message literal.
        char[] chars = "".toCharArray();
        int i = 0;
        do {
            int key;
            switch (i % 7) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 131;
                    break;
                case 4:
                    key = 27;
                    break;
                case 5:
                    key = 237;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (94 ^ key));
            i++;
        } while (i < chars.length);
        PROGRESS_MESSAGE = new String(chars).intern();
    }

    private RowInserter(QueryExecutor executor,
                        com.lorlator.appl.ConnectionBoundFactory session,
                        com.lorlator.appl.course.ActionOutcome context,
                        com.lorlator.db.Named options,
                        com.lorlator.appl.catalog.model.CatalogRecord handler) {
        this.executor = executor;
        this.session = session;
        this.context = context;
        this.options = options;
        this.handler = handler;
    }

    @Override
    public void processRow(java.sql.ResultSet rs) throws java.sql.SQLException {
        int recordId = rs.getInt(1);
        // Readiness is read before the insert runs, so the check at the end of the method uses the
        // state from before this row's task.
        boolean ready = InsertHelper.isReady();
        String label = rs.getString(2);
        int category = rs.getInt(3);
        int commentInt = rs.getInt(4);
        // getInt returns 0 for SQL NULL, so wasNull must be called directly after getInt(4) to
        // tell NULL from a real 0. NULL becomes "" and 7 becomes "7".
        String comment = rs.wasNull() ? "" : Integer.toString(commentInt);
        java.sql.Timestamp createdAt = rs.getTimestamp(5);
        int status = rs.getInt(6);
        int version = rs.getInt(7);

        try {
            executor.runQuery(new InsertTask(this, recordId, label, category, comment, createdAt, status, version), java.util.Optional.empty());
        } catch (java.util.concurrent.ExecutionException e) {
            // processRow may only throw SQLException, so the task's real failure is unwrapped and
            // rethrown unchecked. The rest of the method is skipped for that row.
            throw new java.lang.RuntimeException(e.getCause());
        }

        rowCount++;
        // With rows counted 1, 2, 3 and so on, this logs at 10, 20, 30, placing the count before
        // the message.
        if (rowCount % 10 == 0) {
            com.lorlator.util.logging.LoggerFactory.getLogger().info(rowCount + PROGRESS_MESSAGE);
        }

        if (!ready) {
            // The array passed has four null entries.
            ViewContext.init(new String[4]);
        }
    }
}
