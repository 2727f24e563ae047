/*
 * Moves a transcript to in process: one UPDATE writes the IN_PROCESS code and a start date, then
 * the in-memory Transcript is set to match.
 */
package com.lorlator.appl.course;

import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.transcript.Transcript;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.core.ContextManager;
import com.lorlator.hierarchy.Clock;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Starts a course a user has not started: its transcript record goes in process from now.
 */
public final class CourseStarter {

	private CourseStarter() {
	}

	public static void start(final ContextManager context, final Connection conn, final Transcript transcript, final String launchType,
			final ESignature signature, final TranscriptSource source) throws SQLException {
		// COALESCE keeps a start date already stored, so starting again leaves the first one in
		// place.
		try (PreparedStatement ps = conn.prepareStatement(
				"UPDATE transcripts SET status = ?, start_date = COALESCE(start_date, ?) WHERE transcript_id = ?")) {
			ps.setInt(1, CourseStatus.IN_PROCESS.getCode());
			ps.setTimestamp(2, Clock.now());
			ps.setString(3, transcript.getId());
			ps.executeUpdate();
		}
		// Reached only when the update didn't throw, so after an SQLException the Transcript keeps
		// its old status.
		transcript.setStatus(CourseStatus.IN_PROCESS);
	}
}
