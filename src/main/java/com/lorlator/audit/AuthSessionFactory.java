package com.lorlator.audit;

import com.lorlator.core.AuditLog;

/**
 * Opens the audit logger of a user on the application's audit log.
 */
public final class AuthSessionFactory {

	private AuthSessionFactory() {
	}

	public static AuditLogger create(AuditLog log, String userId) {
		return new AuditLogger(log, userId);
	}
}
