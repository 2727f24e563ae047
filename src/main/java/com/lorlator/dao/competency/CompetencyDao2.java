package com.lorlator.dao.competency;

import com.lorlator.model.profile.ModuleRecord;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A user's progress towards a competency: the competency's target (competencies), whether the user
 * holds it (competency_grants), and its courses (competency_sources) done (transcripts).
 */
public final class CompetencyDao2 {

	/**
	 * No instances. The static methods use the caller's connection and never close it.
	 */
	private CompetencyDao2() {
	}

	/**
	 * How the competency is reached; a competency not found needs all its courses.
	 */
	public static ModuleRecord getRecord(Connection connection, String competencyId) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement(
				"SELECT uses_module_count, target_count FROM competencies WHERE competency_id = ?")) {
			ps.setString(1, competencyId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? new ModuleRecord(rs.getBoolean(1), rs.getInt(2)) : new ModuleRecord(true, 0);
			}
		}
	}

	/**
	 * Whether the user holds a grant of the competency that was not revoked.
	 */
	public static boolean isCompleted(Connection connection, String userId, String competencyId) throws SQLException {
		// Revoked grants do not count. Several live grants still give true.
		return count(connection, "SELECT COUNT(*) FROM competency_grants WHERE user_id = ? AND competency_id = ? AND revoked = FALSE",
				userId, competencyId) > 0;
	}

	/**
	 * The number of courses that grant the competency.
	 */
	public static int countModules(Connection connection, String competencyId) throws SQLException {
		return count(connection, "SELECT COUNT(*) FROM competency_sources WHERE competency_id = ?", competencyId);
	}

	/**
	 * The number of the competency's courses the user completed.
	 */
	public static int countCompleted(Connection connection, String userId, String competencyId) throws SQLException {
		// DISTINCT counts a course once however often the user completed it. Rows without a
		// completion date are not counted.
		return count(connection, "SELECT COUNT(DISTINCT s.course_id) FROM competency_sources s JOIN transcripts t ON t.course_id = s.course_id "
				+ "WHERE t.user_id = ? AND s.competency_id = ? AND t.completion_date IS NOT NULL", userId, competencyId);
	}

	/**
	 * Binds every parameter as a string, in the given order, so the placeholders must match the
	 * order of params.
	 */
	private static int count(Connection connection, String sql, String... params) throws SQLException {
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery()) {
				// The queries passed here are all counts, which return one row. The 0 applies only
				// to a query without rows.
				return rs.next() ? rs.getInt(1) : 0;
			}
		}
	}

	/**
	 * Whether the competency is stored (competencies).
	 */
	public static boolean exists(Connection connection, String competencyId) {
		try {
			return count(connection, "SELECT COUNT(*) FROM competencies WHERE competency_id = ?", competencyId) > 0;
		} catch (SQLException e) {
			// Unlike the other methods, this one wraps the SQLException in an unchecked exception,
			// so callers need no throws clause.
			throw new IllegalStateException("The competency " + competencyId + " can't be read", e);
		}
	}
}
