/*
 * Turns each result row into a UserAssignment: it reads column 1 as a string, takes the first part
 * of its split as the user id, and loads the assignment through the connection given at
 * construction.
 */
package com.lorlator.custom.enrollment.dates;

import com.lorlator.appl.user.UserAssignment;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

final class UserRowMapper implements RowMapper<UserAssignment>
{
    final Connection connection;
    
    UserRowMapper(Connection connection)
    {
        this.connection = connection;
    }

    @Override
    public final UserAssignment mapRow(ResultSet rs) throws SQLException
    {
        // When true, a null column value is still passed to split instead of leaving the user id
        // null.
        final boolean mapNull = EnrollmentSupport.mapNullValues();
        String value = ResultSetReader.readString(rs,1);
        String userId;
        if (value == null)
        {
            userId = null;
            if (mapNull)
                userId = EnrollmentSupport.split(value).first;
        }
        else
        {
            userId = EnrollmentSupport.split(value).first;
        }
        // The connection is the one held by this mapper.
        return UserAssignment.load(null,connection,userId);
    }
}
