package com.lorlator.appl.ar.writer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * Writes the assessment results (table ar_transcripts) kept for transcript entries: resetting them
 * clears the recorded results, so the entries are assessed again.
 */
public class ArTranscriptWriter {

	private final Connection connection;

	public ArTranscriptWriter(Connection connection) {
		this.connection = connection;
	}

	/** Clears the assessment results of the transcript entries. */
	public void resetAll(List<String> transcriptIds) {
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM ar_transcripts WHERE transcript_id = ?")) {
			// All deletes go into one batch that is sent once; an empty list deletes nothing.
			for (String transcriptId : transcriptIds) {
				ps.setString(1, transcriptId);
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (SQLException e) {
			// The SQL error stays attached as the cause; its message is also repeated in the text.
			throw new IllegalStateException("The assessment results can't be reset: " + e.getMessage(), e);
		}
	}

	/** Clears the assessment results of every entry of the course. */
	public static void resetForCourse(Connection connection, String courseId) {
		// One statement removes every row of the course, whatever transcript it belongs to.
		try (PreparedStatement ps = connection.prepareStatement("DELETE FROM ar_transcripts WHERE course_id = ?")) {
			ps.setString(1, courseId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException("The assessment results of " + courseId + " can't be reset: " + e.getMessage(), e);
		}
	}
}
