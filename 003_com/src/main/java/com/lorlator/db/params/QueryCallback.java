package com.lorlator.db.params;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** Query callback to drive the result set extractor */
@SuppressWarnings("unchecked")
final class QueryCallback implements PreparedStatementCallback2 {
    /** The delegated extractor */
    final ResultSetHandler extractor;
    /** Construct the callback
     * @param rse extractor to apply
     */
    QueryCallback(ResultSetHandler rse) {
        this.extractor = rse;
    }
    /** Call back from the statement execution and invoke the extractor */
    @Override
    public Object doInStatement(PreparedStatement ps, final ResultSet rs)
            throws SQLException {
        ResultSet rsToUse = ps.executeQuery();
        return extractor.extractData(rsToUse);
    }
    /** Reset any handler state for reuse */
    @Override
    public void reset() {
        extractor.reset();
    }
}
