/*
 * Functional contract that turns a whole result set into one value, so lambdas can implement it.
 */
package com.lorlator.db.params;

import java.sql.ResultSet;
import java.sql.SQLException;

@FunctionalInterface
public interface ResultSetExtractor<T> {
    T extractData(ResultSet rs) throws SQLException;
}
