package com.lorlator.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads what it needs from a query's whole result.
 */
interface ResultExtractor<T> {
  T extractData(ResultSet rs) throws SQLException;
}
