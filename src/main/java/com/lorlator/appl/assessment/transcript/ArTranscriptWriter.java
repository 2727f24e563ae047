package com.lorlator.appl.assessment.transcript;

import com.lorlator.audit.AuditLogger;
import com.lorlator.lookup.LogCategory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Writes the transcript of an assessment (table assessment_transcripts): for each participant, the
 * number of attempts handed in and when the last one was, as the attempts (table assessment_attempts)
 * stand.
 */
public final class ArTranscriptWriter {

	private ArTranscriptWriter() {
	}

	/** Brings the transcript rows of the assessment's participants up to date and logs the change. */
	public static void write(Connection connection, String assessmentId, AuditLogger audit) throws SQLException {
		// Only finished attempts count; a user with none gets no row, and an existing row is
		// overwritten rather than duplicated.
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO assessment_transcripts"
				+ " (assessment_id, user_id, attempts, last_finished)"
				+ " SELECT assessment_id, user_id, COUNT(*), MAX(finished) FROM assessment_attempts"
				+ " WHERE assessment_id = ? AND finished IS NOT NULL GROUP BY assessment_id, user_id"
				+ " ON DUPLICATE KEY UPDATE attempts = VALUES(attempts), last_finished = VALUES(last_finished)")) {
			ps.setString(1, assessmentId);
			ps.executeUpdate();
		}
		// The log entry is written only after the update succeeds; a null audit skips logging.
		if (audit != null) {
			audit.record(connection, LogCategory.TRANSCRIPT, assessmentId);
		}
	}
}
