/*
 * Reads a single integer from a result set: the first column of the first row.
 */
package com.lorlator.tx.test.manage;

import com.lorlator.db.params.ResultSetExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

final class SingleIntExtractor implements ResultSetExtractor<Integer>
{
    SingleIntExtractor()
    {
    }

    @Override
    public final Integer extractData(ResultSet rs) throws SQLException
    {
        // JDBC getInt also returns 0 for SQL NULL, so a result of 0 can mean no row, a null value
        // or a real zero.
        int result;
        try
        {
            // First column of the first row, or 0 when there is no row
            result = rs.next() ? rs.getInt(1) : 0;
        }
        catch (SQLException exception)
        {
            // The caught exception is rethrown unchanged, so callers see the original
            // SQLException.
            throw passThrough(exception);
        }
        return result;
    }

    private static SQLException passThrough(SQLException exception)
    {
        return exception;
    }
}
