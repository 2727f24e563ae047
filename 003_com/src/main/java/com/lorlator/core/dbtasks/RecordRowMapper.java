/*
 * Turns one result row into a UserProfile bound to the store, reading eight columns strictly by
 * position.
 */
package com.lorlator.core.dbtasks;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class RecordRowMapper implements RowMapper<UserProfile> {
    final DbTaskService store;

    RecordRowMapper(DbTaskService store) {
        this.store = store;
    }

    @Override
    public UserProfile mapRow(ResultSet rs) throws SQLException {
        // No action is passed, and the two-argument constructor ignores that argument anyway.
        UserProfile profile = new UserProfile(this.store, null);
        profile.displayName = rs.getString(1);
        profile.updatedAt = rs.getTimestamp(2);
        profile.email = rs.getString(3);
        profile.phone = rs.getString(4);
        profile.company = rs.getString(5);
        profile.department = rs.getString(6);
        profile.timeZoneId = rs.getString(7);
        // Read with getInt, so a SQL NULL locale id becomes 0.
        profile.localeId = rs.getInt(8);
        return profile;
    }
}
