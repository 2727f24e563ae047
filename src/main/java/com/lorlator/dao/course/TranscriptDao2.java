package com.lorlator.dao.course;

import com.lorlator.appl.allocation.Module;
import com.lorlator.core.AssignmentService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.UUID;

/**
 * Writes transcript entries.
 */
public class TranscriptDao2 {

	private final Connection connection;
	private final AssignmentService assignments;

	public TranscriptDao2(Connection connection, AssignmentService assignments) {
		this.connection = connection;
		this.assignments = assignments;
	}

	/**
	 * Gives the user an entry of the given status for the session of the course, where the user has
	 * none for the course yet; the id of the new entry, null where there was one.
	 */
	public String createAdministrativeEntry(String userId, String courseId, String sessionId, Module kind, int status) {
		try {
			try (PreparedStatement find = connection.prepareStatement("SELECT 1 FROM transcripts WHERE user_id = ? AND course_id = ?")) {
				find.setString(1, userId);
				find.setString(2, courseId);
				try (ResultSet rows = find.executeQuery()) {
					if (rows.next()) {
						return null;
					}
				}
			}
			String transcriptId = UUID.randomUUID().toString();
			try (PreparedStatement insert = connection.prepareStatement(
					"INSERT INTO transcripts (transcript_id, organization_id, user_id, course_id, session_id, status) VALUES (?, ?, ?, ?, ?, ?)")) {
				insert.setString(1, transcriptId);
				insert.setString(2, assignments.getSiteId());
				insert.setString(3, userId);
				insert.setString(4, courseId);
				insert.setString(5, sessionId);
				insert.setInt(6, status);
				insert.executeUpdate();
			}
			return transcriptId;
		} catch (SQLException e) {
			throw new IllegalStateException("The transcript entry of " + userId + " can't be written: " + e.getMessage(), e);
		}
	}

	/**
	 * The transcript entries of the courses; of the given users only, where users are given.
	 */
	public java.util.List<com.lorlator.appl.course.AssignedCourseBean> findByCourses(java.util.Collection<String> courseIds, java.util.Collection<String> userIds) {
		java.util.List<com.lorlator.appl.course.AssignedCourseBean> found = new java.util.ArrayList<>();
		if (courseIds.isEmpty()) {
			return found;
		}
		String sql = "SELECT user_id, course_id FROM transcripts WHERE course_id IN (" + String.join(", ", java.util.Collections.nCopies(courseIds.size(), "?")) + ")"
				+ (userIds.isEmpty() ? "" : " AND user_id IN (" + String.join(", ", java.util.Collections.nCopies(userIds.size(), "?")) + ")");
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			int index = 1;
			for (String courseId : courseIds) {
				statement.setString(index++, courseId);
			}
			for (String userId : userIds) {
				statement.setString(index++, userId);
			}
			try (ResultSet rows = statement.executeQuery()) {
				while (rows.next()) {
					found.add(new com.lorlator.appl.course.AssignedCourseBean(rows.getString(1), rows.getString(2)));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException("The transcript entries of " + courseIds + " can't be read: " + e.getMessage(), e);
		}
		return found;
	}
}
