package com.lorlator.db.params;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A {@link ResultSetExtractor} implementation that simply drives a row
 * processor of ignored return type, limiting the number of rows processed.
 */
@SuppressWarnings("unchecked")
final class LimitedRowProcessor implements ResultSetExtractor<Object> {
    /** The maximum number of rows. */
    final int maxRows;
    /** The row processor to apply. */
    final RowProcessor rowProcessor;
    /**
     * Construct a row processor that processes a maximum number of rows
     * @param maxRows maximum rows
     * @param rowProcessor processor
     */
    LimitedRowProcessor(int maxRows, RowProcessor rowProcessor) {
        this.maxRows = maxRows;
        this.rowProcessor = rowProcessor;
    }
    /**
     * Run the row processor for a maximum number of rows
     * @param rs result set to process
     */
    @Override
    public final Object extractData(ResultSet rs) throws SQLException {
        // set up the state
        boolean singleRow = JdbcExecutor.stopAfterFirst();
        for (int i = 0; rs.next(); ++i) {
            try {
                if (i >= maxRows) break;
                rowProcessor.processRow(rs);
                if (singleRow) break;
            } catch (SQLException ex) {
                throw unwrap(ex);
            }
        }
        return null;
    }
    private static SQLException unwrap(SQLException ex) {
        return ex;
    }
}
