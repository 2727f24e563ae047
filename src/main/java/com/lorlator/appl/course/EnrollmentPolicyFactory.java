package com.lorlator.appl.course;

import com.google.common.base.Optional;
import com.lorlator.appl.Enrollment;
import com.lorlator.appl.catalog.policy.EnrollmentPolicy;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Finds the enrollment policy a module's enrollments follow: the one table
 * enrollment_policy_entry links to the module, else the site's default policy (the setting
 * policySettings).
 */
public class EnrollmentPolicyFactory {

	private final String defaultPolicy;

	public EnrollmentPolicyFactory(final String defaultPolicy) {
		this.defaultPolicy = defaultPolicy;
	}

	/** The policy of the module, loaded, for the user (or for no user). */
	public EnrollmentPolicy forEnrollment(final Connection connection, final Enrollment enrollment, final Optional<User> user) {
		String code = defaultPolicy;
		// If several policies are linked, the first by policy_code wins; if none is, the site
		// default stays.
		try (PreparedStatement ps = connection.prepareStatement("SELECT policy_code FROM enrollment_policy_entry WHERE module_id = ? ORDER BY policy_code")) {
			ps.setString(1, enrollment.getId());
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					// A linked row whose policy_code is NULL replaces the default with null.
					code = rs.getString(1);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		final ContextManager context = ContextManager.current();
		// Without a current context the policy is built with no user context.
		final EnrollmentPolicy policy = new EnrollmentPolicy(code, context != null ? context.getUserContext() : null);
		// The policy is loaded before it is returned.
		policy.load(connection);
		return policy;
	}
}
