package com.lorlator.appl.course;

import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.transcript.TranscriptSource;
import com.lorlator.dao.transcript.TranscriptDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Records results on users' transcripts (table transcripts) and logs the change of the course's
 * transcripts; it holds the options the courses it records results of are saved with.
 */
public class TranscriptService {

	/** The options the courses are saved with, by name. */
	public final Set<String> saveOptions = new LinkedHashSet<String>();

	/**
	 * Records the result on its transcript, in the session of the course: its status, the date it
	 * was completed and the comment given; the change is logged as coming from the source given.
	 */
	public void recordResult(final Object request, final Connection connection, final CourseResult result, final String courseId,
			final String sessionId, final boolean notify, final Timestamp completionDate, final String comment,
			final ESignature signature, final TranscriptSource source) {
		try (PreparedStatement ps = connection.prepareStatement("UPDATE transcripts SET status = ?, completion_date = ?, "
				+ "session_id = ?, comments = ? WHERE transcript_id = ?")) {
			// A result without a status is stored with UNKNOWN's code, so this never writes a null
			// status.
			ps.setInt(1, result.getStatus() == null ? CourseStatus.UNKNOWN.getCode() : result.getStatus().getCode());
			// A null completion date clears the date, and the course then counts as open in
			// SubmissionRules.
			ps.setTimestamp(2, completionDate);
			ps.setString(3, sessionId);
			ps.setString(4, comment);
			// The row is matched by the result's transcript id; matching none updates nothing and
			// raises no error.
			ps.setString(5, result.getTranscriptId());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		// The change is logged only after the update returned; a failed update throws before this.
		new TranscriptDao(connection).log(courseId, sessionId, source, null);
	}
}
