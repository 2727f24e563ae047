package com.lorlator.appl.course;

import com.lorlator.appl.esignature.ESignatureHelper;
import com.lorlator.appl.transcript.SessionOrigin;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Carries out a withdrawal from an enrollment: it sets the transcript record withdrawn (and the
 * master course's record with its last section, where asked) and gives the record its outcome.
 */
public class AttemptTracker {

	private final ESignatureHelper signature;
	private final EnrollmentRecord record;
	private boolean finalAttempt;
	private boolean completed;

	public AttemptTracker(ESignatureHelper signature, EnrollmentRecord record) {
		this.signature = signature;
		this.record = record;
	}

	/** Whether this withdrawal is final (done at once) rather than a request. */
	public void setFinal(boolean finalAttempt) {
		this.finalAttempt = finalAttempt;
	}

	public boolean isFinal() {
		return finalAttempt;
	}

	/** Marks the attempt done. */
	public void complete() {
		completed = true;
	}

	/** Finishes a final withdrawal: the record is withdrawn with the outcome of whoever asked. */
	public void finalizeAttempt(Connection connection, EnrollmentRecord enrollmentRecord, SessionOrigin origin) {
		// Only a record still passing validation is finalized; an earlier success or failure
		// leaves it untouched. Only the record in memory changes here.
		if (enrollmentRecord.getOutcome() != ActionOutcome.VALIDATION_OK_SO_FAR) {
			return;
		}
		enrollmentRecord.setStatus(CourseStatus.WITHDRAWN);
		enrollmentRecord.setOutcome(outcome(enrollmentRecord, origin));
	}

	/** Writes the status of a completed attempt to the transcript. */
	public void save(Connection connection) throws SQLException {
		// Nothing is written until complete() has been called and the tracked record is withdrawn.
		if (completed && record.getStatus() == CourseStatus.WITHDRAWN) {
			updateStatus(connection, record);
		}
	}

	/** Withdraws the enrollment: the transcript record gets the withdrawn status. */
	public void withdraw(Connection connection, EnrollmentRecord enrollmentRecord, SessionOrigin origin) throws SQLException {
		// Unlike finalizeAttempt, a record that already has a SUCCESSFUL_ outcome is withdrawn
		// again. The test rests on that name prefix, so renaming outcomes changes it.
		if (enrollmentRecord.getOutcome() != ActionOutcome.VALIDATION_OK_SO_FAR && !enrollmentRecord.getOutcome().name().startsWith("SUCCESSFUL_")) {
			return;
		}
		enrollmentRecord.setStatus(CourseStatus.WITHDRAWN);
		// The status is written before the outcome is set, so a failed update leaves the outcome
		// as it was.
		updateStatus(connection, enrollmentRecord);
		enrollmentRecord.setOutcome(outcome(enrollmentRecord, origin));
	}

	/**
	 * Self or admin gives the outcome, each with a SOLE_MASTER variant when the master course is
	 * finalized too.
	 */
	private static ActionOutcome outcome(EnrollmentRecord enrollmentRecord, SessionOrigin origin) {
		boolean self = origin == SessionOrigin.SELF;
		if (enrollmentRecord.isFinalizeMaster()) {
			return self ? ActionOutcome.SUCCESSFUL_SELF_ACTION_SOLE_MASTER : ActionOutcome.SUCCESSFUL_ADMIN_ACTION_SOLE_MASTER;
		}
		return self ? ActionOutcome.SUCCESSFUL_SELF_ACTION : ActionOutcome.SUCCESSFUL_ADMIN_ACTION;
	}

	private static void updateStatus(Connection connection, EnrollmentRecord enrollmentRecord) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement("UPDATE transcripts SET status = ? WHERE transcript_id = ?")) {
			// This is always the WITHDRAWN ordinal, whatever the record holds, so the column
			// depends on the declaration order of CourseStatus.
			ps.setInt(1, CourseStatus.WITHDRAWN.ordinal());
			ps.setString(2, enrollmentRecord.getEnrollmentID());
			ps.executeUpdate();
		}
		// Every transcript row of the master course for that user is withdrawn. This happens only
		// with an enrollment that carries a master course key.
		if (enrollmentRecord.isFinalizeMaster() && enrollmentRecord.getEnrollment() != null
				&& enrollmentRecord.getEnrollment().getMasterCourseKey() != null) {
			try (PreparedStatement ps = connection.prepareStatement(
					"UPDATE transcripts SET status = ? WHERE course_id = ? AND user_id = ?")) {
				ps.setInt(1, CourseStatus.WITHDRAWN.ordinal());
				ps.setString(2, enrollmentRecord.getEnrollment().getMasterCourseKey());
				ps.setString(3, enrollmentRecord.getEnrollment().getUserId());
				ps.executeUpdate();
			}
		}
	}

	/**
	 * The ids of the course attempts in the given user's transcript, only the passed ones where
	 * asked for.
	 */
	public java.util.List<String> findAttempts(com.lorlator.core.ContextManager context, com.lorlator.appl.user.UserAssignment user,
			Connection connection, boolean passedOnly) {
		final java.util.List<String> attempts = new java.util.ArrayList<String>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT a.attempt_id FROM course_attempts a "
				+ "JOIN transcripts t ON t.transcript_id = a.transcript_id WHERE t.user_id = ? AND (a.passed OR ? = FALSE)")) {
			ps.setString(1, user.getId());
			ps.setBoolean(2, passedOnly);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					attempts.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return attempts;
	}
}
