package com.lorlator.custom.audit.rules;

import com.lorlator.core.AuditLog;

import java.sql.Connection;

/** The site's rules for what the audit log records beyond the changes themselves. */
public final class CustomChecks {

	private CustomChecks() {
	}

	/**
	 * Whether subscriptions are audited along with the transcript changes they follow (the rule
	 * given; none means the site's log setting alone): where the audit log is written.
	 */
	public static boolean isAllowed(final Connection connection, final AuditLog log, final String rule) {
		// True only when a log is given and it is enabled; a null log gives false.
		return log != null && log.isEnabled();
	}
}
