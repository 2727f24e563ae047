/*
 * Builds a UserName from the first four columns of a row, which are read as prefix, first name,
 * last name and firm.
 */
package com.lorlator.tx.test.manage;

import com.lorlator.appl.user.name.UserName;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class NameRowMapper implements RowMapper<UserName>
{
    final ManageExamParticipants owner;

    NameRowMapper(ManageExamParticipants owner)
    {
        this.owner = owner;
    }

    @Override
    public final UserName mapRow(ResultSet rs) throws SQLException
    {
        String prefix = rs.getString(1);
        String first = rs.getString(2);
        String last = rs.getString(3);
        String firm = rs.getString(4);
        // The constructor order differs from the column order: first, firm, last, then prefix;
        // keep both in step when the query changes.
        return new UserName(first, firm, last, prefix);
    }
}
