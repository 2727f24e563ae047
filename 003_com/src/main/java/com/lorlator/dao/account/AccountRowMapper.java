/*
 * Turns one account query row into an Account2 by reading ten columns strictly by position, so the
 * SELECT list must keep this order: id, login, email, phone, enrolled courses, name format, first
 * name, last name, last activity, rsn.
 */
package com.lorlator.dao.account;

import com.lorlator.appl.account.Account2;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

// Maps a row into an Account2.
// The user name is built from rsn, firstName and lastName.
final class AccountRowMapper implements RowMapper<Account2> {
    @Override
    public Account2 mapRow(ResultSet rs) throws SQLException {
        int col = 1;
        String id      = ResultSetReader.readString(rs, col++);
        String login      = ResultSetReader.readString(rs, col++);
        String email         = ResultSetReader.readString(rs, col++);
        String phone    = ResultSetReader.readString(rs, col++);
        String enrolledCourses        = ResultSetReader.readString(rs, col++);
        String nameFormat         = ResultSetReader.readString(rs, col++);

        String queryTag = AccountQueries.queryTag();

        String firstName  = ResultSetReader.readString(rs, col++);
        String lastName   = ResultSetReader.readString(rs, col++);
        // Read with getTimestamp directly, so a SQL NULL gives a null lastActivity.
        Timestamp lastActivity = rs.getTimestamp(col++);

        String rsn        = ResultSetReader.readString(rs, col++);

        UserName userName = new UserName(rsn, firstName, lastName);

        Account2 a = new Account2(id, login, email, phone, enrolledCourses, userName, lastActivity, nameFormat);
        // When a view context is active, AccountQueries.checkTag runs before the account is
        // returned; otherwise the account is returned directly.
        if (ViewContext.current() != null) AccountQueries.checkTag(tag); return a;
    }
    private static final String tag = "".intern();
}
