package com.lorlator.appl.enrollment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.lorlator.util.Pair;

/**
 * The courses cross-listed under a primary course (course_cross_listings), each as an item of it
 * that is active or not.
 */
public final class EnrollmentQuery {

	private final Map<String, CourseItem> items;

	private EnrollmentQuery(Map<String, CourseItem> items) {
		this.items = items;
	}

	public static EnrollmentQuery load(Connection connection, String primaryCourseId, String primaryCourseType) throws SQLException {
		Map<String, CourseItem> items = new LinkedHashMap<String, CourseItem>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT course_id, active FROM course_cross_listings"
				+ " WHERE primary_course_id = ? AND (primary_course_type = ? OR ? IS NULL)")) {
			ps.setString(1, primaryCourseId);
			ps.setString(2, primaryCourseType);
			ps.setString(3, primaryCourseType);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					items.put(rs.getString(1), new CourseItem(rs.getString(1), !rs.getBoolean(2), false));
				}
			}
		}
		return new EnrollmentQuery(items);
	}

	/** The item of the given cross-listed course, null when it is not listed. */
	public CourseItem getCourseItem(String courseId) {
		return items.get(courseId);
	}

	/** The stored state of the session of the course: whether it is closed (status other than 1) and its name; null where there is none. */
	public static Pair<Boolean, String> loadStatus(Connection connection, String courseId, String sessionId) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT status, name FROM course_sessions WHERE course_id = ? AND session_id = ?")) {
			ps.setString(1, courseId);
			ps.setString(2, sessionId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? Pair.of(rs.getInt(1) != 1, rs.getString(2)) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
