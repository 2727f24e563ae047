package com.lorlator.logging;

import java.sql.Connection;

/**
 * The audit trail a task writes to: each entry names the category and the key of the object it
 * is about, and a text saying what happened to it.
 */
public interface Roster {

	/**
	 * Implementations write over the caller's connection; which of these methods is called decides
	 * the kind of change the entry records.
	 */
	void logAdded(Connection connection, AuditCategory category, String key, String text);

	void logUpdate(Connection connection, AuditCategory category, String key, String text);

	void logDeleted(Connection connection, AuditCategory category, String key, String text);

	void logAction(Connection connection, AuditCategory category, String key, String text);

	void logEvent(Connection connection, AuditCategory category, String key, String text);

	void logObjectEvent(Connection connection, AuditCategory category, String key, String text);
}
