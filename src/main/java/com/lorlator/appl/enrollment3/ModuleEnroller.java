/*
 * Enrolls the current user in modules by course code over the caller's JDBC connection. For each
 * code, findCourse looks up the course id and hasOpenRecord counts that user's transcripts for the
 * code in a not-started or in-process status. A new not-started transcript, stamped with the
 * current time, is inserted only when the course exists and that count is zero. Without a current
 * user, nothing runs.
 */
package com.lorlator.appl.enrollment3;

import com.lorlator.appl.cache.MetricsHub;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.UUID;

/**
 * Enrolls the current user in sub modules, by course code: a module the user has no open record of
 * (not started or in process) gets a new, not started one.
 */
public class ModuleEnroller {

	/**
	 * Counting only these two statuses means finished or other records never block a new
	 * enrollment.
	 */
	private static final String FIND_OPEN = "SELECT COUNT(*) FROM transcripts t JOIN courses c ON c.course_id = t.course_id"
			+ " WHERE t.user_id = ? AND c.code = ? AND t.status IN (?, ?)";

	private static final String FIND_COURSE = "SELECT course_id FROM courses WHERE code = ?";

	private static final String INSERT = "INSERT INTO transcripts (transcript_id, user_id, course_id, status, start_date)"
			+ " VALUES (?, ?, ?, ?, ?)";

	private final ContextManager context;

	public ModuleEnroller(ContextManager context, MetricsHub metrics) {
		this.context = context;
	}

	/**
	 * An empty collection inserts nothing. A code given twice is inserted once, because the second
	 * check runs on the same connection and counts the row just inserted.
	 */
	public void enroll(Connection connection, Collection<String> moduleCodes) throws SQLException {
		User user = context.getCurrentUser();
		if (user == null) {
			return;
		}
		for (String code : moduleCodes) {
			String courseId = findCourse(connection, code);
			// A code with no course is skipped, so the open-record query runs only for known
			// courses.
			if (courseId != null && !hasOpenRecord(connection, user.getUserId(), code)) {
				try (PreparedStatement ps = connection.prepareStatement(INSERT)) {
					ps.setString(1, UUID.randomUUID().toString());
					ps.setString(2, user.getUserId());
					ps.setString(3, courseId);
					ps.setInt(4, CourseStatus.NOT_STARTED.getCode());
					ps.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
					ps.executeUpdate();
				}
			}
		}
	}

	private static String findCourse(Connection connection, String code) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement(FIND_COURSE)) {
			ps.setString(1, code);
			try (ResultSet rs = ps.executeQuery()) {
				// Where several courses share the code, the first row returned is used.
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	private static boolean hasOpenRecord(Connection connection, String userId, String code) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement(FIND_OPEN)) {
			ps.setString(1, userId);
			ps.setString(2, code);
			ps.setInt(3, CourseStatus.NOT_STARTED.getCode());
			ps.setInt(4, CourseStatus.IN_PROCESS.getCode());
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() && rs.getInt(1) > 0;
			}
		}
	}
}
