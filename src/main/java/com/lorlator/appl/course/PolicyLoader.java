package com.lorlator.appl.course;

import com.google.common.base.Optional;
import com.lorlator.appl.Course;
import com.lorlator.appl.catalog.policy.EnrollmentPolicy;
import com.lorlator.appl.catalog.policy.PolicyEntry;
import com.lorlator.appl.catalog.policy.PolicySettings;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.error.AppException;

import java.sql.Connection;

/**
 * Loads the enrollment policy that governs a course: the policy whose entries cover the course.
 * A course no policy covers is governed by an empty one that asks for no signature.
 */
public class PolicyLoader {

	private final ContextManager context;

	public PolicyLoader(ContextManager context) {
		this.context = context;
	}

	/**
	 * The policy of the course, loaded with its settings, for the user the course is assigned to
	 * (the policy of a course is the same for every user).
	 * @throws AppException when the covering policy can't be read
	 */
	public EnrollmentPolicy load(Connection connection, Course course, Optional<User> assignee) {
		// Null where no policy covers the course.
		String policyCode = PolicyEntry.findPolicyCode(connection, course.getId());
		EnrollmentPolicy policy = new EnrollmentPolicy(policyCode, context.getUserContext());
		// The context is set before the settings are filled or loaded, so both branches run with
		// it.
		policy.initContext(context);
		if (policyCode == null) {
			// No covering policy: no signature and empty settings, without reading the database.
			policy.setRequiresSignature(false);
			policy.setSettings(new PolicySettings(null));
		} else {
			// Reads the covering policy's stored settings; this is where the AppException can
			// arise.
			policy.load(connection);
		}
		return policy;
	}
}
