package com.lorlator.db.params;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A {@link ResultSetExtractor} implementation that simply drives a row
 * processor of ignored return type, returning {@code null} each time.
 *
 */
@SuppressWarnings("unchecked")
final class RowProcessorExtractor implements ResultSetExtractor<Object> {
    /** The row processor to apply. */
    final RowProcessor rowProcessor;
    /**
     * Construct a capturing adapter
     * @param adapted row processor to adapt
     */
    RowProcessorExtractor(RowProcessor adapted) {
        this.rowProcessor = adapted;
    }
    /**
     * Run the row processor for all rows, ignoring generated values
     * @param rs result set to process
     */
    @Override
    public final Object extractData(ResultSet rs) throws SQLException {
        // set up the state
        boolean singleRow = JdbcExecutor.stopAfterFirst();
        while (rs.next()) {
            rowProcessor.processRow(rs);
            if (singleRow) break;
        }
        return null;
    }
}
