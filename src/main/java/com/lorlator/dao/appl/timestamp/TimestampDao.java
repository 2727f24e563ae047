package com.lorlator.dao.appl.timestamp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Reads the timestamp stored for a user assignment (table assignment_timestamps).
 */
public class TimestampDao {

	private final Connection connection;

	public TimestampDao(final Connection connection) {
		this.connection = connection;
	}

	/** The timestamp stored for the assignment, null when none is. */
	public Timestamp findTimestamp(final String assignmentId) {
		try (PreparedStatement statement = connection.prepareStatement(
				"SELECT stamp FROM assignment_timestamps WHERE assignment_id = ?")) {
			statement.setString(1, assignmentId);
			try (ResultSet rs = statement.executeQuery()) {
				// Only the first row is read. Null means either no row or a row whose stamp is
				// NULL; the two are not told apart.
				return rs.next() ? rs.getTimestamp(1) : null;
			}
		} catch (final SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
