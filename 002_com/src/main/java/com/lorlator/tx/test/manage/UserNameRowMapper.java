/*
 * Maps a result row to a UserName, reading id, first, middle and last name from columns 1 through
 * 4.
 */
package com.lorlator.tx.test.manage;

import com.lorlator.appl.user.name.UserName;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class UserNameRowMapper implements RowMapper<UserName> {
    final ManageExamParticipants owner;

    UserNameRowMapper(ManageExamParticipants owner) {
        this.owner = owner;
    }

    @Override
    public final UserName mapRow(ResultSet data) throws SQLException {
        String id = data.getString(1);
        String firstName = data.getString(2);
        String middleName = data.getString(3);
        String lastName = data.getString(4);
        // The constructor takes first, last, middle, then id, so the argument order differs from
        // the column order.
        return new UserName(firstName, lastName, middleName, id);
    }
}
