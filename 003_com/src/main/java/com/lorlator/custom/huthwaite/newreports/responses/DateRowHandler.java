/*
 * Turns each result row into one cell in that user's row of the results map; the row holds user,
 * module, module label, access time and course status code. The cell's column key comes from
 * keyNames by module name. The cell holds a user status label, a blank, the access timestamp or a
 * localized course status. The user status comes from the ReportEntry that records holds for that
 * user.
 */
package com.lorlator.custom.huthwaite.newreports.responses;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.user.UserStatus;
import com.lorlator.db.RowProcessor;
import com.lorlator.util.cell.CellFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class DateRowHandler implements RowProcessor {

	@Override
	public final void processRow(ResultSet rs) throws SQLException {
		String user = rs.getString(1);
		String module = rs.getString(2);
		Module include = Module.fromLabel(rs.getString(3));
		Timestamp accessed = rs.getTimestamp(4);
		int raw = rs.getInt(5);
		boolean visible = ResponsesReport.isSecureMode();
		// Creates the user's row map the first time the user appears, so each later
		// results.get(user) lookup below finds a map.
		if (results.get(user) == null) results.put(user, new HashMap());
		// wasNull refers to the status code read last
		if (rs.wasNull()) {
			if (include.isSpecial()) {
				Map row = (Map) results.get(user);
				ReportEntry info = (ReportEntry) records.get(user);
				UserStatus status = info.user.getStatus();
				Object key = keyNames.get(module);
				String text = status.getLabel(locale);
				row.put(key, CellFactory.create(text));
				if (visible) return;
			}
			Map row = (Map) results.get(user);
			Object key = keyNames.get(module);
			row.put(key, CellFactory.BLANK);
			if (visible) return;
		}
		// A special module whose course is completed or passed shows the access date; any other
		// case shows the localized status text.
		CourseStatus status = CourseStatus.fromCode(raw);
		if ((include.isSpecial()) && ((CourseStatus.isCompleted(status)) || (CourseStatus.isPassed(status)))) {
			Map row = (Map) results.get(user);
			Object key = keyNames.get(module);
			row.put(key, CellFactory.create(accessed));
			if (visible) return;
		}
		Map row = (Map) results.get(user);
		Object key = keyNames.get(module);
		String text = status.describe().localize(locale);
		row.put(key, CellFactory.create(text));
	}
	
	DateRowHandler(ResponsesReport owner, Map records, Map levels, Map keyNames, Locale locale) {
		this.owner = owner;
		this.results = records;
		this.records = levels;
		this.keyNames = keyNames;
		this.locale = locale;
	}

	// Fields
	
	final Map results;
	final Map records;
	final Map keyNames;
	final Locale locale;
	final ResponsesReport owner;
	
}
