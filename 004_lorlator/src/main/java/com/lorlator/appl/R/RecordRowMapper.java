/*
 * Maps one result row to a ReportRecord: columns 1 to 7 give the session ID, timestamp, screen
 * name, login name, deleted flag, first name and user key, and the screen name, first name and
 * user key are combined into a UserName.
 */
package com.lorlator.appl.R;

import com.lorlator.appl.user.name.UserName;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;
import com.lorlator.X.TextEscaper;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

final class RecordRowMapper implements RowMapper<ReportRecord> {

	final TextEscaper catalog;

	RecordRowMapper(TextEscaper catalog) {
		this.catalog = catalog;
	}

	@Override
	public ReportRecord mapRow(ResultSet rs) throws SQLException {
		boolean flag = StateFlag.get();
		String sessionID = rs.getString(1);
		Timestamp dateTime = rs.getTimestamp(2);
		String screenName = rs.getString(3);
		String loginName = rs.getString(4);
		boolean deleted = ResultSetReader.getBoolean(rs, 5);
		String first = rs.getString(6);
		String userKey = rs.getString(7);
		UserName userName = new UserName(screenName, first, userKey);
		// The login name goes through the catalog escaper before it is stored, and the record's
		// final argument is left null.
		ReportRecord r = new ReportRecord(sessionID, deleted, catalog.escape(loginName), dateTime, userName,
				null);
		if (ViewContext.current() != null) {
			return r;
		}
		StateFlag.set(!flag);
		return r;
	}
}
