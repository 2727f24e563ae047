package com.lorlator.appl.course;

import com.lorlator.appl.esignature.SignatureContext;

import java.sql.Connection;
import java.util.Map;

/** Completes the enrollment of an open-ended mode (no session to wait for): the learner starts at once. */
final class ModeEnrollmentHandler {

	private ModeEnrollmentHandler() {
	}

	static void complete(Connection connection, CourseModule2 enrollment, String actorName, SignatureContext signature, CourseConfig.Notifier notifier,
			Map<String, String> references) {
		// The status is set first, so the enrollment is finished as already in process.
		enrollment.setStatus(CourseStatus.IN_PROCESS);
		// No session is passed, since an open-ended mode has none.
		enrollment.finishEnrollment(connection, null, actorName, signature, notifier, references);
	}
}
