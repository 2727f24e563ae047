package com.lorlator.appl.course;

import com.lorlator.appl.CatalogEntry;
import com.lorlator.appl.enrollment.SessionStatus;

import java.sql.Connection;

/**
 * A check an enrollment passes before it is made: the session is open for enrollment, the learner
 * has what the course asks first. Each gives VALIDATION_OK_SO_FAR or the outcome that stops it.
 */
public enum ValidationStage {
	/** The session takes enrollments. */
	AVAILABILITY,
	/** The module's session takes enrollments within a program (an invitation session too, for a group enrollment). */
	MODULE_ENROLLMENT_AVAILABILITY,
	/** The learner has completed the course's prerequisites. */
	PREREQUISITES;

	public EnrollmentOutcome validate(Connection connection, CourseConfig service, CourseModule2 enrollment, CatalogEntry session) {
		switch (this) {
			case AVAILABILITY:
			case MODULE_ENROLLMENT_AVAILABILITY:
				// An administrative override or a missing session passes both availability stages
				// without reading the status.
				if (enrollment.isAdministrativeOverride() || session == null) {
					return EnrollmentOutcome.VALIDATION_OK_SO_FAR;
				}
				SessionStatus status = session.getStatus();
				// ACTIVE and PROMPT_USER always pass; INVITATION passes only in the module stage,
				// and only for a group enrollment.
				if (status == SessionStatus.ACTIVE || status == SessionStatus.PROMPT_USER
						|| (this == MODULE_ENROLLMENT_AVAILABILITY && status == SessionStatus.INVITATION && enrollment.getOperation() == AssignmentStatus.GROUP_ENROLL)) {
					return EnrollmentOutcome.VALIDATION_OK_SO_FAR;
				}
				return EnrollmentOutcome.SESSION_NOT_AVAILABLE;
			case PREREQUISITES:
				com.lorlator.appl.Course course = enrollment.getCourse(connection);
				// A course that can't be found passes the prerequisite stage.
				if (course == null || ActionOutcome.arePrerequisitesMet(course, connection, enrollment.getUserId(), service.context, true)) {
					return EnrollmentOutcome.VALIDATION_OK_SO_FAR;
				}
				return EnrollmentOutcome.PREREQUISITES_NOT_FULFILL;
			// Not reached by the three constants; a constant added without its own case passes.
			default:
				return EnrollmentOutcome.VALIDATION_OK_SO_FAR;
		}
	}
}
