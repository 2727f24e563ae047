/*
 * Loads the contact types enabled for one course and wraps them in a CourseSettings; each
 * getSettings call queries again on the connection given at construction, which this class uses
 * but never closes.
 */
package com.lorlator.appl.settings;

import com.lorlator.appl.course.delivery.ContactType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.EnumSet;
import java.util.Set;

/**
 * Reads a course's learning-space settings: the parts turned on for it (course_learning_space_parts).
 */
public class CourseSettingsSource {

	private static final String SQL = "SELECT contact_type FROM course_learning_space_parts WHERE course_id = ?";

	private final Connection connection;
	private final String courseId;

	public CourseSettingsSource(final Connection connection, final String courseId) {
		this.connection = connection;
		this.courseId = courseId;
	}

	public CourseSettings getSettings() {
		final Set<ContactType> enabled = EnumSet.noneOf(ContactType.class);
		try (PreparedStatement ps = connection.prepareStatement(SQL)) {
			ps.setString(1, courseId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Duplicate rows collapse in the EnumSet; a value naming no ContactType
					// constant makes valueOf throw, failing the whole read; no rows gives settings
					// with nothing enabled.
					enabled.add(ContactType.valueOf(rs.getString(1)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return new CourseSettings(enabled);
	}
}
