/*
 * Each of the six Roster methods has an empty body, so a call returns at once without touching the
 * connection or throwing, even for null arguments. Callers can log through it with no check of an
 * audit setting.
 */
package com.lorlator.logging;

import java.sql.Connection;

/**
 * The roster of LoggerFactory when there is no context to log for: it writes nothing.
 */
public class NullRoster implements Roster {

	@Override
	public void logAdded(Connection connection, AuditCategory category, String key, String text) {
	}

	@Override
	public void logUpdate(Connection connection, AuditCategory category, String key, String text) {
	}

	@Override
	public void logDeleted(Connection connection, AuditCategory category, String key, String text) {
	}

	@Override
	public void logAction(Connection connection, AuditCategory category, String key, String text) {
	}

	@Override
	public void logEvent(Connection connection, AuditCategory category, String key, String text) {
	}

	@Override
	public void logObjectEvent(Connection connection, AuditCategory category, String key, String text) {
	}
}
