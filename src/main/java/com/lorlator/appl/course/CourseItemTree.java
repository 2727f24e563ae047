package com.lorlator.appl.course;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

/**
 * The courses of a user's transcript, as loaded at one time: each with its catalog item, session,
 * title, description, picture, learning type and the user's status in it, in order of title.
 */
public class CourseItemTree {

	private final String userId;
	private final long loadedAt = System.currentTimeMillis();

	public CourseItemTree(String userId) {
		this.userId = userId;
	}

	/** When the tree was loaded, in milliseconds. */
	public long getLoadedAt() {
		return loadedAt;
	}

	public List<Course> getCourses(Connection connection, ResourceBundle bundle) {
		List<Course> courses = new ArrayList<>();
		try (PreparedStatement statement = connection.prepareStatement("SELECT t.course_id, c.item_id, t.session_id, c.title, c.description,"
				+ " c.code, c.logo, c.learning_type, t.status, t.transcript_id FROM transcripts t JOIN courses c ON c.course_id = t.course_id"
				+ " WHERE t.user_id = ? ORDER BY c.title, t.course_id")) {
			statement.setString(1, userId);
			try (ResultSet rows = statement.executeQuery()) {
				while (rows.next()) {
					Course course = new Course();
					course.courseId = rows.getString(1);
					course.itemId = rows.getString(2);
					course.sessionId = rows.getString(3);
					course.setTitle(rows.getString(4));
					course.description = rows.getString(5);
					course.details = rows.getString(6);
					course.logo = new CourseLogo(rows.getString(7));
					course.setType(rows.getString(8));
					course.setStatus(CourseStatus.fromCode(rows.getInt(9)));
					course.setEnrollmentId(rows.getString(10));
					courses.add(course);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The courses of " + userId + " can't be read: " + e.getMessage(), e);
		}
		return courses;
	}
}
