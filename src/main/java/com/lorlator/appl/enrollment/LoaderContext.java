package com.lorlator.appl.enrollment;

import java.sql.Connection;
import java.util.Locale;

/**
 * What the enrollment page's loaders (page map, catalog list and table, course and application
 * multimaps) read with: the connection, the key of the item they load for and the locale of the
 * titles.
 */
public class LoaderContext {

	private final Connection connection;
	private final String key;
	final Locale locale;

	public LoaderContext(Connection connection, String key, Locale locale) {
		this.connection = connection;
		this.key = key;
		this.locale = locale;
	}

	/**
	 * Static and package-private, so only this package reads the connection and key. The locale
	 * field is package-visible for the same reason.
	 */
	static Connection getConnection(LoaderContext context) {
		return context.connection;
	}

	static String getKey(LoaderContext context) {
		return context.key;
	}
}
