package com.lorlator.appl.course.approval;

import com.lorlator.appl.course.CourseModule2;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.core.ContextManager;
import com.lorlator.localization.message.MessageContext;
import com.lorlator.text.TextFormatter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/** Requests for approval of an enrollment, put to the reviewer. */
public final class ApprovalRequests {

	private ApprovalRequests() {
	}

	/** Files the learner's request for the course; the reviewer given (or none yet) decides it. */
	public static void submit(ContextManager context, Connection connection, CourseModule2 enrollment, String siteName, NameFormat nameFormat,
			TextFormatter textFormatter, MessageContext messages, String reviewerId, boolean notifyLearner, ESignatureContext signature, String transcriptId) {
		// Each call inserts a new PENDING row; nothing here looks for an open request of the same
		// learner and course, so repeated calls file several.
		try (PreparedStatement ps = connection.prepareStatement(
				"INSERT INTO enrollment_requests (user_id, course_id, reviewer_id, status) VALUES (?, ?, ?, 'PENDING')")) {
			ps.setString(1, enrollment.getUserId());
			ps.setString(2, enrollment.getCourseId());
			// The reviewer may be none yet, for a request no reviewer was picked for.
			ps.setString(3, reviewerId);
			ps.executeUpdate();
		} catch (SQLException e) {
			// Database failures surface unchecked to the caller.
			throw new IllegalStateException(e);
		}
	}
}
