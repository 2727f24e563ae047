package com.lorlator.appl.catalog.policy;

import com.lorlator.core.ContextManager;

import java.sql.Connection;

/**
 * The enrollment policies of the site, found by their id.
 */
public class EnrollmentPolicies {

	private final ContextManager context;

	public EnrollmentPolicies(ContextManager context) {
		this.context = context;
	}

	/** The policy of the id, or null. */
	public EnrollmentPolicy find(Connection connection, String policyId) {
		// Every call loads all policies and scans them. The first policy whose code equals the id
		// wins.
		for (EnrollmentPolicy policy : EnrollmentPolicy.loadAll(context, connection, context.getUserContext())) {
			if (policy.getPolicyCode().equals(policyId)) {
				return policy;
			}
		}
		return null;
	}
}
