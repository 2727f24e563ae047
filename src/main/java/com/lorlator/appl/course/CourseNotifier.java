package com.lorlator.appl.course;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Set;

/**
 * Tells a course's learners that the course changed: each notice is queued (table course_notices)
 * for the mail run, with the learners it leaves out.
 */
public class CourseNotifier {

	/**
	 * Queues a notice of the change of the course: to its enrolled learners only, or to all who hold
	 * it; the message where one is given, else the course's change notice; the excluded learners get none.
	 */
	public void send(final Connection connection, final Course course, final boolean enrolledOnly, final String message,
			final Set<String> excludedUserIds) {
		// Each call adds one row; nothing is mailed here, since the mail run reads the queue.
		try (PreparedStatement ps = connection.prepareStatement(
				"INSERT INTO course_notices (course_id, enrolled_only, message, excluded_users, created_at) VALUES (?, ?, ?, ?, ?)")) {
			ps.setString(1, course.getCourseId());
			ps.setBoolean(2, enrolledOnly);
			ps.setString(3, message);
			// The set must not be null. Its ids are joined with commas in its iteration order, so
			// u1 and u2 give "u1,u2".
			ps.setString(4, String.join(",", excludedUserIds));
			ps.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
			ps.executeUpdate();
		} catch (SQLException e) {
			// A database failure surfaces unchecked, with the SQLException as its cause.
			throw new IllegalStateException(e);
		}
	}
}
