package com.lorlator.db.params;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** Callback that performs an operation in the statement context */
interface PreparedStatementCallback2<T> {
    /**
     * Perform an operation in the statement context
     * @param statement statement to perform the operation on
     * @return data extracted from the statement, etc.
     * @throws java.sql.SQLException if execution failed
     */
    public T doInStatement(PreparedStatement statement, ResultSet resultSet) throws SQLException;
    /** Reset any handler state for reuse */
    public default void reset() {
        // nothing to do
    }
}
