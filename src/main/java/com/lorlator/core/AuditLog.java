package com.lorlator.core;

import com.lorlator.lookup.LogCategory;
import com.lorlator.lookup.Operation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The audit log: who did what, on which object, with which parameters and from where. Written
 * only where the site turns it on.
 */
public class AuditLog {

	private static final String INSERT = "INSERT INTO audit_log (user_id, category, operation, object_id, parameters, origin, logged_at) "
		+ "VALUES (?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)";

	private final boolean enabled;

	public AuditLog(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Writes an entry with the given connection.
	 */
	public void log(Connection connection, String userId, LogCategory category, Operation operation, String objectId,
			String parameters, String origin) {
		// This writes whether or not enabled is set; the flag only answers isEnabled. The
		// connection belongs to the caller: it is not closed here, and the row joins the caller's
		// transaction.
		try (PreparedStatement ps = connection.prepareStatement(INSERT)) {
			ps.setString(1, userId);
			// Enums are stored by name, so renaming a constant changes what new rows say.
			ps.setString(2, category.name());
			ps.setString(3, operation.name());
			ps.setString(4, objectId);
			ps.setString(5, parameters);
			ps.setString(6, origin);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException("The audit log could not be written: " + e.getMessage(), e);
		}
	}
}
