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

	/** The audit logger of the user on the application's audit log. */
	public static AuditLogger create(com.lorlator.core.ContextManager context, String userId) {
		// Takes the log the context holds at call time; a logger made earlier keeps its own.
		return create(context.getAuditLog(), userId);
	}
}
