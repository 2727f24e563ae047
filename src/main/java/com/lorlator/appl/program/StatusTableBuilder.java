package com.lorlator.appl.program;

import com.lorlator.audit.AuditLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Keeps the status table of transcript entries up to date: the session a new entry is for.
 */
public final class StatusTableBuilder {

	private StatusTableBuilder() {
	}

	/** Sets the course and session of the transcript entry; the change is the logger's user's. */
	public static void update(Object previous, Connection connection, String courseId, String sessionId, String transcriptId, AuditLogger logger) {
		// No matching row is not an error: an unknown transcript id changes nothing and returns
		// normally.
		try (PreparedStatement statement = connection.prepareStatement("UPDATE transcripts SET course_id = ?, session_id = ? WHERE transcript_id = ?")) {
			statement.setString(1, courseId);
			statement.setString(2, sessionId);
			statement.setString(3, transcriptId);
			statement.executeUpdate();
		} catch (SQLException e) {
			// Rethrown unchecked, with the transcript id in the message.
			throw new IllegalStateException("The transcript entry " + transcriptId + " can't be updated: " + e.getMessage(), e);
		}
	}
}
