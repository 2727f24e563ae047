package com.lorlator.appl.course;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A learner's registration for an enrollment made through an outside source, named by its source tag
 * (table external_registrations).
 */
public final class ExternalRegistration {

	private final String userId;
	private final String sourceTag;
	private final String enrollmentId;
	private final String externalId;

	/**
	 * Private: instances come only from load.
	 */
	private ExternalRegistration(String userId, String sourceTag, String enrollmentId, String externalId) {
		this.userId = userId;
		this.sourceTag = sourceTag;
		this.enrollmentId = enrollmentId;
		this.externalId = externalId;
	}

	/** The registration of the user for the enrollment through the source, or null. */
	public static ExternalRegistration load(Connection connection, String userId, String sourceTag, String enrollmentId) {
		// All three keys must match. A null argument binds SQL NULL, which matches no row, so the
		// result is null.
		String sql = "SELECT external_id FROM external_registrations WHERE user_id = ? AND source_tag = ? AND enrollment_id = ?";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, userId);
			ps.setString(2, sourceTag);
			ps.setString(3, enrollmentId);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the external id comes from the row; the other fields are the caller's
				// arguments.
				return rs.next() ? new ExternalRegistration(userId, sourceTag, enrollmentId, rs.getString(1)) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether there is such a registration. */
	public static boolean exists(ExternalRegistration registration) {
		// load returns null when there is no registration, so existence is a null check.
		return registration != null;
	}

	public String getUserId() {
		return userId;
	}

	public String getSourceTag() {
		return sourceTag;
	}

	public String getEnrollmentId() {
		return enrollmentId;
	}

	public String getExternalId() {
		return externalId;
	}
}
