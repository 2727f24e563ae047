package com.lorlator.db.params;

import java.sql.ResultSet;
import java.sql.SQLException;

/** Handler for result sets */
@SuppressWarnings("unchecked")
interface ResultSetHandler<T> {
    /** Extract the relevant data */
    public T extractData(ResultSet rs) throws SQLException;
    /** Reset any collected data */
    public default void reset() {
        // nothing to reset
    }
}
