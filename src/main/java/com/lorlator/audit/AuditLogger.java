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
}
