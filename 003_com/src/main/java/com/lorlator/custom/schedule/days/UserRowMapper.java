/*
 * Turns each result row into a User created on the stored connection, taking the user key from the
 * first value parsed out of column 1.
 */
package com.lorlator.custom.schedule.days;

import com.lorlator.appl.user.User;
import com.lorlator.custom.workdays.LookupKeys;
import com.lorlator.db.RowMapper;
import com.lorlator.db.ResultSetReader;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

final class UserRowMapper implements RowMapper<User> {
    final Connection connection;

    UserRowMapper(Connection connection) {
        this.connection = connection;
    }

    @Override
    public final User mapRow(final ResultSet rs) throws SQLException {
        String[] keys = LookupKeys.keys();

        // When column 1 is null, it is parsed only if LookupKeys.keys() returned an array;
        // otherwise the key passed to User.create stays null.
        String tmp = ResultSetReader.readString(rs, 1);
        String user = null;
        String[] strings = keys;
        if (tmp == null) {
            user = null;
            if (strings != null) {
                user = LookupKeys.parse(tmp).first;
            }
        } else {
            user = LookupKeys.parse(tmp).first;
        }

        return User.create(null, this.connection, user);
    }
}
