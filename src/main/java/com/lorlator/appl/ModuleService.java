package com.lorlator.appl;

import java.sql.Connection;

/**
 * Looks up the learning modules of the context.
 */
public class ModuleService {

	/** The module with that code; null where there is none. */
	public Enrollment getModule(final Connection connection, final String code) {
		// Runs on the caller's connection; this method does not close it.
		return Enrollment.findModule(connection, code);
	}
}
