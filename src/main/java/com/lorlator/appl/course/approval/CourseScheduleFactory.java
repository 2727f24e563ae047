/*
 * Writes one row to enrollment_approval_requests for an enrollment waiting for approval. The
 * enrollment's id, user and course come from the enrollment; the request id, approval path and
 * approver come from the caller; the row is stamped with the calendar factory's time. A database
 * failure is rethrown unchecked as IllegalStateException, so callers never see a SQLException.
 */
package com.lorlator.appl.course.approval;

import com.lorlator.appl.course.CourseEnrollment;
import com.lorlator.core.ContextManager;
import com.lorlator.mail.LogContext;
import com.lorlator.util.CalendarFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Starts the approval of an enrollment that waits for it: the request is recorded for the
 * approval path of the course item, under the enrollment it approves.
 */
public final class CourseScheduleFactory {

	/**
	 * The class is used only through its static method and cannot be instantiated.
	 */
	private CourseScheduleFactory() {
	}

	public static void scheduleApproval(final ContextManager context, final Connection connection, final CourseEnrollment enrollment,
			final Object approvalSettings, final LogContext mailer, final CalendarFactory calendarFactory, final Object systemSettings,
			final String approverId, final boolean reminder, final String approvalPath, final String requestId) {
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO enrollment_approval_requests"
				+ " (request_id, enrollment_id, user_id, course_id, approval_path, approver_id, requested) VALUES (?, ?, ?, ?, ?, ?, ?)")) {
			ps.setString(1, requestId);
			ps.setString(2, enrollment.getId());
			ps.setString(3, enrollment.getUserId());
			ps.setString(4, enrollment.getCourseId());
			ps.setString(5, approvalPath);
			ps.setString(6, approverId);
			// The requested stamp is read from the calendar the factory hands out, through its
			// milliseconds, rather than from the database clock.
			ps.setTimestamp(7, new Timestamp(calendarFactory.get().getTimeInMillis()));
			ps.executeUpdate();
		} catch (final SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
