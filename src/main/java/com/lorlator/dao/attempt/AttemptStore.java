package com.lorlator.dao.attempt;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.transcript.Transcript;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The attempt history of transcript entries (table transcript_attempt_history): one row each time an
 * entry's attempt is recorded, with its status then, who recorded it and who signed.
 */
public class AttemptStore {

	private final Connection connection;

	public AttemptStore(final Connection connection) {
		this.connection = connection;
	}

	/** Whether an attempt of the entry was recorded as completed before. */
	public boolean hasPriorCompletion(final String transcriptId) {
		// LIMIT 1 stops at the first match; only whether a row exists is read.
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT 1 FROM transcript_attempt_history WHERE transcript_id = ? AND completed = TRUE LIMIT 1")) {
			ps.setString(1, transcriptId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Records the entry's attempt as it stands, by the actor; retake tells whether attempts were made before. */
	public void record(final String actorId, final Transcript transcript, final boolean retake, final ESignatureContext signature) {
		// Always appends a new row; earlier rows of the entry are not changed here.
		try (PreparedStatement ps = connection.prepareStatement(
				"INSERT INTO transcript_attempt_history (transcript_id, user_id, course_id, status, completed, retake, recorded_by, recorded_at, signed_by)"
						+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
			ps.setString(1, transcript.getId());
			ps.setString(2, transcript.getUserId());
			ps.setString(3, transcript.getCourseId());
			// setInt cannot take null, so a missing status is written as SQL NULL.
			if (transcript.getStatus() == null) {
				ps.setNull(4, java.sql.Types.INTEGER);
			} else {
				ps.setInt(4, transcript.getStatus().getCode());
			}
			// completed is derived from the status at recording time; hasPriorCompletion reads
			// this column.
			ps.setBoolean(5, CourseStatus.isCompleted(transcript.getStatus()));
			ps.setBoolean(6, retake);
			ps.setString(7, actorId);
			// The recorded time comes from the application's clock, not the database's.
			ps.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
			// Without a signature signed_by is left NULL.
			ps.setString(9, signature == null ? null : signature.getLastUpdatedByUid());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
