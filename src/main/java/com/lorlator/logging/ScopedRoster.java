/*
 * Maps each of the six logging methods to a fixed operation word and passes it to write, which
 * inserts one audit row of category name, operation, key, text and task name, timestamped by the
 * database. The enabled setting is read on every call, so nothing is written while it is off.
 */
package com.lorlator.logging;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The roster of one task (LoggerFactory.getLogger): writes each entry to the audit log (table audit_log) with the
 * task's name as its origin, while the settings turn the audit on.
 */
public class ScopedRoster implements Roster {

	private static final String INSERT = "INSERT INTO audit_log (category, operation, object_id, parameters, origin, logged_at) "
		+ "VALUES (?, ?, ?, ?, ?, CURRENT_TIMESTAMP)";

	private final ReportLimits limits;
	private final String taskName;

	public ScopedRoster(ReportLimits limits, String taskName) {
		this.limits = limits;
		this.taskName = taskName;
	}

	@Override
	public void logAdded(Connection connection, AuditCategory category, String key, String text) {
		write(connection, category, "ADDED", key, text);
	}

	@Override
	public void logUpdate(Connection connection, AuditCategory category, String key, String text) {
		write(connection, category, "UPDATED", key, text);
	}

	@Override
	public void logDeleted(Connection connection, AuditCategory category, String key, String text) {
		write(connection, category, "DELETED", key, text);
	}

	@Override
	public void logAction(Connection connection, AuditCategory category, String key, String text) {
		write(connection, category, "ACTION", key, text);
	}

	@Override
	public void logEvent(Connection connection, AuditCategory category, String key, String text) {
		write(connection, category, "EVENT", key, text);
	}

	@Override
	public void logObjectEvent(Connection connection, AuditCategory category, String key, String text) {
		write(connection, category, "OBJECT_EVENT", key, text);
	}

	private void write(Connection connection, AuditCategory category, String operation, String key, String text) {
		// Checked before the statement is prepared, so a disabled roster never uses the
		// connection.
		if (!limits.isEnabled()) {
			return;
		}
		// Try-with-resources closes the statement even on failure; the connection stays open for
		// the caller.
		try (PreparedStatement ps = connection.prepareStatement(INSERT)) {
			// A null category throws NullPointerException here.
			ps.setString(1, category.name());
			ps.setString(2, operation);
			ps.setString(3, key);
			ps.setString(4, text);
			ps.setString(5, taskName);
			ps.executeUpdate();
		} catch (SQLException e) {
			// Wrapping in an unchecked exception lets the Roster methods declare no throws clause;
			// the SQL cause is kept.
			throw new IllegalStateException("The audit log could not be written: " + e.getMessage(), e);
		}
	}
}
