package com.lorlator.dao.appl.assignment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The access log of the site: one row for each transaction a user opens, with what was opened
 * and the account it was opened with.
 */
public final class AssignmentDao {

	private static final String INSERT_ACCESS = "INSERT INTO access_log (user_id, access_path, assignment_id, accessed_at) "
			+ "VALUES (?, ?, ?, CURRENT_TIMESTAMP)";

	private final Connection connection;

	public AssignmentDao(final Connection connection) {
		this.connection = connection;
	}

	/**
	 * Records that the user opened the given path, with the given account (or none).
	 */
	public void logAccess(final String userId, final String path, final String assignmentId) {
		try (PreparedStatement ps = connection.prepareStatement(INSERT_ACCESS)) {
			ps.setString(1, userId);
			ps.setString(2, path);
			ps.setString(3, assignmentId);
			ps.executeUpdate();
		} catch (final SQLException e) {
			throw new IllegalStateException("The access could not be logged: " + e.getMessage(), e);
		}
	}
}
