package com.lorlator.template.lookup;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Finds the notification template of a course (table course_notification_templates): the one of the session
 * where there is one, else the course's own (no session).
 */
public class ResourceLookup {

	/** The template's key, or null where the course has none. */
	public String resolve(Connection connection, String courseId, String sessionName) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT template_key FROM course_notification_templates"
				+ " WHERE course_id = ? AND (session_name = ? OR session_name IS NULL) ORDER BY session_name IS NULL")) {
			ps.setString(1, courseId);
			ps.setString(2, sessionName);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			// Failures surface unchecked, with the course id in the message.
			throw new IllegalStateException("The notification template of course " + courseId + " can't be read", e);
		}
	}
}
