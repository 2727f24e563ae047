package com.lorlator.A.jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Work done with a prepared statement (and its results, where it has any).
 *
 * @param <T> what the work gives back
 */
interface BatchCallback<T> {

    /**
     * The result set is null for work that runs no query, as in batchUpdate.
     */
    T execute(PreparedStatement statement, ResultSet resultSet) throws SQLException;
}
