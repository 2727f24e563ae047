package com.lorlator.newreports.generators.dao.r508;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Set;

/**
 * The rows of report R508: the transcript entries started in the period, of users in the given roles (all
 * roles where none is given), with the user's and the course's columns and the time zone chosen for the
 * report (column report_time_zone).
 */
public class R508Dao {

	private final Connection connection;
	private final Set<String> roles;
	private final String timeZone;
	private final Timestamp start;
	private final Timestamp end;

	public R508Dao(Connection connection, Set<String> roles, String timeZone, Timestamp start, Timestamp end) {
		this.connection = connection;
		this.roles = roles;
		this.timeZone = timeZone;
		this.start = start;
		this.end = end;
	}

	/** The rows; closing the result set closes its statement. */
	public ResultSet query() throws SQLException {
		// WHERE 1 = 1 lets each filter below start with AND, whichever of them are present.
		StringBuilder sql = new StringBuilder("SELECT u.first_name, u.last_name, u.employee_id, u.role_name, u.time_zone AS user_time_zone, "
				+ "c.code AS course_code, c.title AS course_title, c.learning_type, c.time_zone AS course_time_zone, ? AS report_time_zone, t.* "
				+ "FROM transcripts t JOIN users u ON u.user_id = t.user_id JOIN courses c ON c.course_id = t.course_id WHERE 1 = 1");
		// Both bounds are inclusive; a null bound leaves that side open.
		if (start != null)
			sql.append(" AND t.start_date >= ?");
		if (end != null)
			sql.append(" AND t.start_date <= ?");
		if (roles != null && !roles.isEmpty())
			sql.append(" AND u.role_name IN (").append(String.join(", ", Collections.nCopies(roles.size(), "?"))).append(')');
		sql.append(" ORDER BY u.last_name, u.first_name, c.title");
		PreparedStatement statement = connection.prepareStatement(sql.toString());
		int index = 1;
		// Binds first because its placeholder sits in the select list, before every WHERE
		// placeholder; bind order must follow the order the clauses were appended.
		statement.setString(index++, timeZone);
		if (start != null)
			statement.setTimestamp(index++, start);
		if (end != null)
			statement.setTimestamp(index++, end);
		if (roles != null)
			for (String role : roles)
				statement.setString(index++, role);
		// The statement closes only when the caller closes the returned result set.
		statement.closeOnCompletion();
		return statement.executeQuery();
	}
}
