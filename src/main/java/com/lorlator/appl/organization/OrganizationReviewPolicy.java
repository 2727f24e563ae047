package com.lorlator.appl.organization;

import com.lorlator.learning.model.activity.status.CompletionStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The transcript review policy of an organization (table organization_review_policy): whether it is
 * enabled, and the level a reviewer who is the learner's student reviewer (top), the learner's manager
 * (bottom) or anyone else (default) may see. An organization without a row has a disabled policy.
 */
public class OrganizationReviewPolicy {

	/**
	 * Keyed by org_id; load reads only the first matching row.
	 */
	private static final String SELECT = "SELECT enabled, top_status, bottom_status, default_status "
			+ "FROM organization_review_policy WHERE org_id = ?";

	/**
	 * When false, the three statuses may be null, as load leaves them for an organization without
	 * a row.
	 */
	private final boolean enabled;
	private final CompletionStatus topStatus;
	private final CompletionStatus bottomStatus;
	private final CompletionStatus defaultStatus;

	public OrganizationReviewPolicy(final boolean enabled, final CompletionStatus topStatus,
			final CompletionStatus bottomStatus, final CompletionStatus defaultStatus) {
		this.enabled = enabled;
		this.topStatus = topStatus;
		this.bottomStatus = bottomStatus;
		this.defaultStatus = defaultStatus;
	}

	/** The policy of the organization with that id; a disabled one where it has none. */
	public static OrganizationReviewPolicy load(final Connection connection, final String orgId) {
		try (PreparedStatement ps = connection.prepareStatement(SELECT)) {
			ps.setString(1, orgId);
			try (ResultSet rs = ps.executeQuery()) {
				// Statuses are stored as ints and mapped through CompletionStatus.fromValue.
				if (rs.next()) {
					return new OrganizationReviewPolicy(rs.getBoolean("enabled"),
							CompletionStatus.fromValue(rs.getInt("top_status")),
							CompletionStatus.fromValue(rs.getInt("bottom_status")),
							CompletionStatus.fromValue(rs.getInt("default_status")));
				}
			}
		} catch (SQLException e) {
			// A database failure is rethrown unchecked rather than taken as a disabled policy.
			throw new IllegalStateException(e);
		}
		// No row: disabled, with every status null, so callers check isEnabled before reading a
		// status.
		return new OrganizationReviewPolicy(false, null, null, null);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public CompletionStatus getTopStatus() {
		return topStatus;
	}

	public CompletionStatus getBottomStatus() {
		return bottomStatus;
	}

	public CompletionStatus getDefaultStatus() {
		return defaultStatus;
	}
}
