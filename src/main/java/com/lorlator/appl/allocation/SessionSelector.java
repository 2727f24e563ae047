package com.lorlator.appl.allocation;

import com.google.common.base.Optional;
import com.lorlator.appl.CourseFilter;
import com.lorlator.appl.enrollment.CourseSession2;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Picks the sessions of a course a learner can enroll in: active, not skipped, not over (not yet
 * begun where a session must be chosen), with a seat left (course_sessions.seats_limit against
 * registered_users; no limit where it is not set), and, where conflicts are checked, not at the
 * time of another session the learner is in.
 */
public class SessionSelector {

	private final Connection connection;
	private final List<CourseFilter> sessions;
	private final boolean conflictCheck;
	private final boolean selectSessionNeeded;
	private final Optional<User> user;

	public SessionSelector(Connection connection, List<CourseFilter> sessions, TimeZone timeZone, boolean conflictCheck, boolean selectSessionNeeded,
			ContextManager context, Optional<User> user) {
		this.connection = connection;
		this.sessions = sessions;
		this.conflictCheck = conflictCheck;
		this.selectSessionNeeded = selectSessionNeeded;
		this.user = user;
	}

	public List<CourseSession2> select() {
		List<CourseSession2> selected = new ArrayList<>();
		Timestamp now = new Timestamp(System.currentTimeMillis());
		String userId = user.isPresent() ? user.get().getUserId() : null;
		try (PreparedStatement statement = connection.prepareStatement("SELECT s.start_date, s.end_date, s.seats_limit, s.registered_users,"
				+ " EXISTS (SELECT 1 FROM transcripts t JOIN course_sessions o ON o.session_id = t.session_id WHERE t.user_id = ? AND o.session_id <> s.session_id"
				+ " AND o.start_date <= COALESCE(s.end_date, s.start_date) AND COALESCE(o.end_date, o.start_date) >= s.start_date)"
				+ " FROM course_sessions s WHERE s.session_id = ?")) {
			for (CourseFilter session : sessions) {
				if (session.getPromptMode() != PromptMode.ACTIVE || session.isSkipped()) {
					continue;
				}
				statement.setString(1, userId);
				statement.setString(2, session.getId());
				try (ResultSet rows = statement.executeQuery()) {
					if (!rows.next()) {
						continue;
					}
					Timestamp start = rows.getTimestamp(1);
					Timestamp end = rows.getTimestamp(2) != null ? rows.getTimestamp(2) : start;
					int limit = rows.getInt(3);
					boolean full = !rows.wasNull() && limit > 0 && rows.getInt(4) >= limit;
					boolean over = end != null && end.before(now);
					boolean begun = start != null && start.before(now);
					if (full || over || (selectSessionNeeded && begun) || (conflictCheck && rows.getBoolean(5))) {
						continue;
					}
					selected.add(session);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The sessions can't be read: " + e.getMessage(), e);
		}
		return selected;
	}
}
