package com.lorlator.appl.learningpath;

import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The learning path of a user: the courses on the user's transcript, in the order they were entered.
 */
public final class TaskSource {

	/** The user whose path it is. */
	public final String id;
	public final List<String> courseIds;

	private TaskSource(String id, List<String> courseIds) {
		this.id = id;
		// The list is wrapped read-only, not copied; load builds a fresh one, so no one else holds
		// it.
		this.courseIds = Collections.unmodifiableList(courseIds);
	}

	/** Loads the path of the given user, as the viewer sees it. */
	public static TaskSource load(ContextManager context, Connection connection, User viewer, String userId, boolean flag) {
		List<String> courseIds = new ArrayList<String>();
		// Rows without a course are dropped; ordering by transcript_id keeps the order of entry.
		try (PreparedStatement statement = connection.prepareStatement(
				"SELECT course_id FROM transcripts WHERE user_id = ? AND course_id IS NOT NULL ORDER BY transcript_id")) {
			statement.setString(1, userId);
			try (ResultSet rows = statement.executeQuery()) {
				while (rows.next()) {
					courseIds.add(rows.getString(1));
				}
			}
		} catch (SQLException e) {
			// The SQLException is kept as the cause.
			throw new IllegalStateException("The learning path of " + userId + " can't be read: " + e.getMessage(), e);
		}
		// A user with no transcripts gets an empty path, not null.
		return new TaskSource(userId, courseIds);
	}
}
