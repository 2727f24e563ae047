package com.lorlator.loader2;

import java.sql.Connection;

/**
 * The database the row loaders of this package read from: the connection they share.
 */
class Database {

	private final Connection connection;

	Database(final Connection connection) {
		this.connection = connection;
	}

	/**
	 * A static accessor; the connection is shared and never opened or closed here.
	 */
	static Connection getConnection(final Database database) {
		return database.connection;
	}
}
