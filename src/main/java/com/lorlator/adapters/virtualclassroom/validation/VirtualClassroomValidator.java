/*
 * Checks an enrollment into a virtual classroom course against its chosen session: validate
 * returns SESSION_NOT_AVAILABLE for a null session or one neither ACTIVE nor PROMPT_USER, and
 * otherwise VALIDATION_OK_SO_FAR.
 */
package com.lorlator.adapters.virtualclassroom.validation;

import com.lorlator.appl.course.CourseModule2;
import com.lorlator.appl.course.EnrollmentOutcome;
import com.lorlator.appl.enrollment.AssessmentItem;
import com.lorlator.appl.enrollment.SessionStatus;
import com.lorlator.core.ContextManager;

import java.sql.Connection;

/** Checks an enrollment into a virtual classroom course: a session must be chosen, and be open. */
public class VirtualClassroomValidator {

	private final ContextManager context;
	private final Connection connection;

	public VirtualClassroomValidator(ContextManager context, Connection connection) {
		this.context = context;
		this.connection = connection;
	}

	public EnrollmentOutcome validate(CourseModule2 enrollment, AssessmentItem session) {
		if (session == null) {
			return EnrollmentOutcome.SESSION_NOT_AVAILABLE;
		}
		SessionStatus status = session.getStatus();
		// An administrative override lifts only this status rule; a null session is refused before
		// it. For example, an overridden enrollment into a session of any other status still gets
		// VALIDATION_OK_SO_FAR.
		if (!enrollment.isAdministrativeOverride() && status != SessionStatus.ACTIVE && status != SessionStatus.PROMPT_USER) {
			return EnrollmentOutcome.SESSION_NOT_AVAILABLE;
		}
		return EnrollmentOutcome.VALIDATION_OK_SO_FAR;
	}
}
