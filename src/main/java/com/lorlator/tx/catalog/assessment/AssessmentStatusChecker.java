package com.lorlator.tx.catalog.assessment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Whether a test is closed to the user of a transcript record: the user handed in an attempt at it.
 */
public final class AssessmentStatusChecker {

	private AssessmentStatusChecker() {
	}

	/**
	 * Matches on the user, not the record. A finished attempt by that user closes the test for all
	 * their records, while an unfinished one doesn't. An unknown transcript id gives false.
	 */
	public static boolean isClosed(final Connection conn, final String transcriptKey, final String quizId) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("SELECT 1 FROM assessment_attempts a JOIN transcripts t ON t.user_id = a.user_id"
				+ " WHERE t.transcript_id = ? AND a.assessment_id = ? AND a.finished IS NOT NULL")) {
			ps.setString(1, transcriptKey);
			ps.setString(2, quizId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}
}
