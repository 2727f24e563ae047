/*
 * Records, checks and clears a user's failed login attempts in the failed_logins table, using one
 * connection that the tracker holds for its whole life. Every statement binds the user id as its
 * only parameter, and any SQLException is rethrown as an IllegalStateException.
 */
package com.lorlator.appl.user;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The failed logins of users (failed_logins): a row a failed attempt, kept until cleared.
 */
public class FailedLoginTracker {

	private final Connection connection;

	public FailedLoginTracker(Connection connection) {
		this.connection = connection;
	}

	public void recordFailure(String userId) {
		// Each failure adds its own row, stamped by the database clock, so repeated failures pile
		// up until clear deletes them all.
		update("INSERT INTO failed_logins (user_id, failed_at) VALUES (?, CURRENT_TIMESTAMP)", userId);
	}

	/** Whether failed logins of the user are recorded. */
	public boolean hasRecords(String userId) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM failed_logins WHERE user_id = ?")) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				// COUNT(*) without grouping yields one row, so any count above zero means at least
				// one failure is on record.
				return rs.next() && rs.getInt(1) > 0;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public void clear(String userId) {
		update("DELETE FROM failed_logins WHERE user_id = ?", userId);
	}

	private void update(String sql, String userId) {
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, userId);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
