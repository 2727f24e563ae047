package com.lorlator.custom.enrollment;

import com.lorlator.appl.course.CourseConfig;
import com.lorlator.appl.course.CourseModule2;
import com.lorlator.appl.course.EnrollmentOutcome;
import com.lorlator.appl.esignature.SignatureContext;
import com.lorlator.core.ContextManager;
import com.lorlator.localization.message.MessageContext;

import java.sql.Connection;

/**
 * A site's own enrollment into a program marked for custom enrollment: the program's modules are not enrolled the usual way, so the learner is
 * told the program has no modules to enroll into.
 */
public final class CustomEnrollment {

	private CustomEnrollment() {
	}

	/**
	 * Every argument is ignored and nothing goes through the connection, so the outcome is the
	 * same for every program and learner.
	 */
	public static EnrollmentOutcome enroll(Connection connection, ContextManager context, CourseModule2 enrollment, CourseConfig.ActorContext actor,
			MessageContext messages, SignatureContext signature) {
		return EnrollmentOutcome.NO_MODULES_IN_LP;
	}
}
