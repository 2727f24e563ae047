package com.lorlator.appl.course;

import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.appl.matching.AccessChecker;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;

/**
 * A course as its importer works on it (the owner it is created or updated for), and as learners are enrolled in
 * its items: it checks the enrollment can be made, then records it in the learner's transcript.
 */
public class Course3 {

	/** The owner of the course. */
	public final Owner owner;

	private final ContextManager context;
	private final ESignature signature;
	private final AccessChecker accessChecker;

	/**
	 * No context, signature or access checker: enroll cannot run on an instance built this way,
	 * since it reads the context.
	 */
	public Course3(final String ownerId) {
		this(new Owner(ownerId), null, null, null);
	}

	/**
	 * The owner is null on an instance built this way.
	 */
	public Course3(final ContextManager context, final ESignature signature, final AccessChecker accessChecker) {
		this(null, context, signature, accessChecker);
	}

	private Course3(final Owner owner, final ContextManager context, final ESignature signature, final AccessChecker accessChecker) {
		this.owner = owner;
		this.context = context;
		this.signature = signature;
		this.accessChecker = accessChecker;
	}

	/**
	 * Whether the enrollment can be made: the learner's eligibility, then that the learner is not
	 * enrolled in the item yet.
	 *
	 * @return VALIDATION_OK_SO_FAR, or the reason it can't
	 */
	public EnrollmentStatus validate(final CourseEnrollment enrollment, final Connection connection, final CourseSession session,
			final EnrollmentStatus eligibility) {
		// A null eligibility skips this check. A failed eligibility is returned as it is, and the
		// database is not read.
		if (eligibility != null && !eligibility.success) {
			return eligibility;
		}
		final String sessionId = enrollment.getSessionId();
		// A null session needs IS NULL, since "= NULL" never matches in SQL. The third parameter
		// is bound only when the placeholder is in the text.
		try (PreparedStatement ps = connection.prepareStatement("SELECT 1 FROM transcripts WHERE user_id = ? AND course_id = ? AND "
				+ (sessionId == null ? "session_id IS NULL" : "session_id = ?"))) {
			ps.setString(1, enrollment.getLearnerId());
			ps.setString(2, enrollment.getCourseId());
			if (sessionId != null) {
				ps.setString(3, sessionId);
			}
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					// Any row at all for the learner, course and session counts as already
					// enrolled, whatever its status.
					return EnrollmentStatus.ALREADY_ENROLLED;
				}
			}
		} catch (final SQLException e) {
			throw new IllegalStateException(e);
		}
		return EnrollmentStatus.VALIDATION_OK_SO_FAR;
	}

	/**
	 * Enrolls the learner when the enrollment validates, recording it in the transcript.
	 *
	 * @param messages where the messages of the item's sections are put, by section
	 * @return SUCCESSFUL, or the reason it was not made
	 */
	public EnrollmentStatus enroll(final Connection connection, final CourseEnrollment enrollment, final Map<String, String> messages) {
		// The session is read once and passed both to the eligibility check and to validate.
		final CourseSession session = enrollment.getSession(connection);
		final EnrollmentStatus status = validate(enrollment, connection, session,
				enrollment.getEligibility(context.getSystemSettings(), enrollment.getContainer(connection), session));
		// Any result other than VALIDATION_OK_SO_FAR, including a failed eligibility, is recorded
		// on the enrollment and nothing is written.
		if (status != EnrollmentStatus.VALIDATION_OK_SO_FAR) {
			enrollment.setResult(status);
			return status;
		}
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO transcripts"
				+ " (transcript_id, user_id, course_id, session_id, organization_id, status, start_date, end_date, notes)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
			ps.setString(1, enrollment.getId());
			ps.setString(2, enrollment.getLearnerId());
			ps.setString(3, enrollment.getCourseId());
			ps.setString(4, enrollment.getSessionId());
			ps.setString(5, enrollment.getOrganizationId());
			// Stores the enum's ordinal, so reordering the constants of EnrollmentStatus changes
			// what rows mean.
			ps.setInt(6, EnrollmentStatus.SUCCESSFUL.ordinal());
			// Without an enrollment date, the time of this call is used.
			ps.setTimestamp(7, enrollment.getEnrollmentDate() != null ? enrollment.getEnrollmentDate() : new Timestamp(System.currentTimeMillis()));
			ps.setTimestamp(8, enrollment.getEndDate());
			ps.setString(9, enrollment.getRemarks());
			ps.executeUpdate();
		} catch (final SQLException e) {
			throw new IllegalStateException(e);
		}
		// The result is set only after the insert succeeded. A failed insert throws before it is
		// set.
		enrollment.setResult(EnrollmentStatus.SUCCESSFUL);
		return EnrollmentStatus.SUCCESSFUL;
	}

	/** The user who owns a course. */
	public static final class Owner {

		private final String ownerId;

		Owner(final String ownerId) {
			this.ownerId = ownerId;
		}

		public String getOwnerId() {
			return ownerId;
		}
	}
}
