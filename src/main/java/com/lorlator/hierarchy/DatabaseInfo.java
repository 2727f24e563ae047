package com.lorlator.hierarchy;

import com.lorlator.config.context.ContextSettings;

/**
 * What the application records in its database beside its data: whether each opening of a
 * transaction is logged as an access (setting "db.accessLogging").
 */
public class DatabaseInfo {

	private final boolean accessLoggingEnabled;

	public DatabaseInfo(boolean accessLoggingEnabled) {
		this.accessLoggingEnabled = accessLoggingEnabled;
	}

	/** The database information the current settings give. */
	public static DatabaseInfo fromSettings() {
		// A missing setting counts as false. Trimmed so " true " counts; parseBoolean ignores case
		// and takes any other text as false.
		return new DatabaseInfo(Boolean.parseBoolean(ContextSettings.current().getProperty("db.accessLogging", "false").trim()));
	}

	public boolean isAccessLoggingEnabled() {
		return accessLoggingEnabled;
	}
}
