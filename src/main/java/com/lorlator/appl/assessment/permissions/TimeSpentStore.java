/*
 * Saves a learner's time on an assessment with one upsert statement, which also records who made
 * the change.
 */
package com.lorlator.appl.assessment.permissions;

import com.lorlator.appl.esignature.SignatureContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The time a learner spent on the sections of an assessment (assessment_time_spent), in milliseconds.
 */
public final class TimeSpentStore {

	/**
	 * On a duplicate key the stored time and updater are replaced rather than added to, so
	 * timeSpent must always be the full total.
	 */
	private static final String SAVE_SQL = "INSERT INTO assessment_time_spent (user_id, assessment_code, time_spent, updated_by)"
		+ " VALUES (?, ?, ?, ?) ON DUPLICATE KEY UPDATE time_spent = VALUES(time_spent), updated_by = VALUES(updated_by)";

	private TimeSpentStore() {
	}

	public static void save(final Connection con, final String userId, final int assessmentCode, final long timeSpent,
			final SignatureContext signature) {
		try (PreparedStatement ps = con.prepareStatement(SAVE_SQL)) {
			ps.setString(1, userId);
			ps.setInt(2, assessmentCode);
			ps.setLong(3, timeSpent);
			// The signature must not be null. A null signature throws NullPointerException before
			// the statement runs.
			ps.setString(4, signature.getLastUpdatedByUid());
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
