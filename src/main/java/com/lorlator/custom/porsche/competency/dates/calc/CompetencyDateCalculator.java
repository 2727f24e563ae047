package com.lorlator.custom.porsche.competency.dates.calc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The custom date of a competency record (the custom-date setting): the date until which the
 * user's grant of the competency is valid, where one is recorded; else the date achieved.
 */
public final class CompetencyDateCalculator {

	private CompetencyDateCalculator() {
	}

	public static Timestamp calculate(Connection connection, String competencyId, String userId, Timestamp achieved) {
		// Without an achieved date there is no custom date, and the grants are not read.
		if (achieved == null) {
			return null;
		}
		// MAX over the user's unrevoked grants gives the latest valid-until date. With no such
		// grant the single result row holds null, and the achieved date is returned.
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT MAX(valid_until) FROM competency_grants WHERE competency_id = ? AND user_id = ? AND revoked = 0")) {
			ps.setString(1, competencyId);
			ps.setString(2, userId);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next() && rs.getTimestamp(1) != null) {
					return rs.getTimestamp(1);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return achieved;
	}
}
