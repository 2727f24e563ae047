package com.lorlator.appl.transcript;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.user.UserAccount;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Completes a user's transcript entry (table transcripts): its status becomes completed, with the date,
 * the kind of completion and who signed (or the user, where nobody signed).
 */
public class TranscriptLauncher {

	/** Completes the entry; whether its row was written. */
	public boolean launch(final ContextManager context, final Connection connection, final ESignatureContext signature,
			final Transcript transcript, final CompletionKind kind, final UserAccount user) {
		// One timestamp serves both the row and the object, so the two always agree.
		final Timestamp now = new Timestamp(System.currentTimeMillis());
		// Precedence: the signer's uid, else the user's login, else null.
		final String signer = signature != null && signature.getLastUpdatedByUid() != null
				? signature.getLastUpdatedByUid() : (user == null ? null : user.getLogin());
		try (PreparedStatement ps = connection.prepareStatement(
				"UPDATE transcripts SET status = ?, completion_date = ?, completion_status = ?, last_updated_by = ? WHERE transcript_id = ?")) {
			ps.setInt(1, CourseStatus.COMPLETED.getCode());
			ps.setTimestamp(2, now);
			// A null kind is stored as a null completion status.
			ps.setString(3, kind == null ? null : kind.name());
			ps.setString(4, signer);
			ps.setString(5, transcript.getId());
			// Any count other than one, including no row for the id, returns false and leaves the
			// in-memory transcript unchanged.
			if (ps.executeUpdate() != 1) {
				return false;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// The object changes only after the update reported exactly one row.
		transcript.setStatus(CourseStatus.COMPLETED);
		transcript.setCompletionDate(now);
		return true;
	}
}
