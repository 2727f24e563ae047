package com.lorlator.loader2;

import java.sql.Connection;

/**
 * What the row handlers of this package load with: the connection their readers use.
 */
class LoaderContext {
	/**
	 * Package-visible and never set by this class: null until assigned.
	 */
	Connection connection;

	static Connection connection(LoaderContext context) {
		return context.connection;
	}
}
