package com.lorlator.dao.appl.course;

import com.google.common.collect.Multimap;
import com.lorlator.appl.transcript.TranscriptEntry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The course offering data access of this package; its class keys the course cache among the
 * store dependencies. It reads the attempts made at a course record.
 */
public class CourseAttemptDao {

	/**
	 * COUNT always gives one row, and COALESCE turns the MAX over no rows into 0, so a record
	 * without attempts reads as 0 attempts, not passed.
	 */
	private static final String COUNT_ATTEMPTS =
		"SELECT COUNT(*), COALESCE(MAX(passed), 0) FROM course_attempts WHERE transcript_id = ?";

	private final Connection connection;

	public CourseAttemptDao(Connection connection) {
		this.connection = connection;
	}

	/** Gives the transcript entries, keyed by their record id, how often it was attempted and whether passed. */
	public void loadAttempts(Multimap<String, TranscriptEntry> entries) {
		try (PreparedStatement ps = connection.prepareStatement(COUNT_ATTEMPTS)) {
			// One query runs per distinct record id; all entries under that id get the same
			// values.
			for (String id : entries.keySet()) {
				ps.setString(1, id);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						for (TranscriptEntry entry : entries.get(id)) {
							entry.setAttempts(Integer.valueOf(rs.getInt(1)));
							// MAX(passed) is nonzero when any attempt passed; passed values 0, 1,
							// 0 give 3 attempts, passed.
							entry.setPassed(rs.getBoolean(2));
						}
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Gives each entry with content, listed under its language bundle, the launch path of its course's latest revision (table course_revisions). */
	public void populate(final Multimap<String, com.lorlator.appl.course.Course2> entries) {
		// Newest revision first, so only the first row, the one with the highest revision_id, is
		// used.
		try (PreparedStatement ps = connection.prepareStatement("SELECT launch_path FROM course_revisions WHERE course_id = ? ORDER BY revision_id DESC")) {
			for (final java.util.Map.Entry<String, java.util.Collection<com.lorlator.appl.course.Course2>> entry : entries.asMap().entrySet()) {
				for (final com.lorlator.appl.course.Course2 item : entry.getValue()) {
					// A query runs per item, not per bundle key, because each item names its own
					// course.
					ps.setString(1, item.getCourseId());
					try (ResultSet rs = ps.executeQuery()) {
						if (rs.next()) {
							// Items whose course has no revision keep their launch path.
							item.setLaunchPath(rs.getString(1));
						}
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The attempt of the number at the course by the user (table course_attempts); null when there is none. */
	public com.lorlator.appl.course.CourseAttempt findAttempt(String courseId, int attemptNumber, String userId) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT course_id, attempt_number, user_id, flags, start_time, end_time"
				+ " FROM course_attempts WHERE course_id = ? AND attempt_number = ? AND user_id = ?")) {
			ps.setString(1, courseId);
			ps.setInt(2, attemptNumber);
			ps.setString(3, userId);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				// NULL flags read as 0; NULL times stay null.
				return new com.lorlator.appl.course.CourseAttempt(rs.getString(1), rs.getInt(2), rs.getString(3), rs.getInt(4),
						rs.getTimestamp(5), rs.getTimestamp(6));
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Dates the attempt (its start and end) and records the courses it takes in, its e-signature and its flags. */
	public void updateAttempt(String courseId, int attemptNumber, java.sql.Timestamp time,
			com.lorlator.appl.course.completion.CourseQuery query, com.lorlator.appl.esignature.ESignature signature, int flags) {
		try (PreparedStatement ps = connection.prepareStatement("UPDATE course_attempts SET start_time = ?, end_time = ?,"
				+ " course_query = ?, signed_by = ?, flags = ? WHERE course_id = ? AND attempt_number = ?")) {
			// Start and end are set to the same instant.
			ps.setTimestamp(1, time);
			ps.setTimestamp(2, time);
			// A null query or signature is stored as SQL NULL.
			ps.setString(3, query == null ? null : query.name());
			ps.setString(4, signature == null ? null : signature.getSignature());
			ps.setInt(5, flags);
			ps.setString(6, courseId);
			ps.setInt(7, attemptNumber);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Updates the attempt as {@link #updateAttempt} does and drops what the context holds of its course. */
	public void updateAttemptForContext(com.lorlator.core.ContextManager context, String courseId, int attemptNumber,
			java.sql.Timestamp time, com.lorlator.appl.course.completion.CourseQuery query,
			com.lorlator.appl.esignature.ESignature signature, int flags) {
		updateAttempt(courseId, attemptNumber, time, query, signature, flags);
		// The context is cleared only after the update succeeds; if the update throws, the cached
		// course stays.
		context.getCourseContext().remove(context, courseId);
	}
}
