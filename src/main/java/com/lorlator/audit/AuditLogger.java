package com.lorlator.audit;

import com.lorlator.core.AuditLog;

/**
 * Records in the audit log the changes one user makes.
 */
public class AuditLogger {

	private final AuditLog log;
	private final String userId;

	public AuditLogger(AuditLog log, String userId) {
		this.log = log;
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public AuditLog getLog() {
		return log;
	}

	/** Records that the user changed the object of that id, where the log is written. */
	public void record(java.sql.Connection connection, com.lorlator.lookup.LogCategory category, String objectId) {
		// With no log or a disabled one, nothing is recorded and no error is raised. The operation
		// is always UPDATE, and the last two values go as null.
		if (log != null && log.isEnabled()) {
			log.log(connection, userId, category, com.lorlator.lookup.Operation.UPDATE, objectId, null, null);
		}
	}
}
