package com.lorlator.hierarchy;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.sql.DataSource;

/**
 * Hands out connections to the application's database and takes them back, keeping track of who
 * holds each open one. It also remembers whether a failure to connect has been logged already,
 * so that a database that is down is reported once rather than on every request.
 */
public class ConnectionProvider {

	/** The transaction the current thread serves (set around each REST request), for the logs. */
	public static final ThreadLocal<String> currentTransactionId = new ThreadLocal<String>();

	private final DataSource dataSource;
	private final Map<Connection, String> holders = Collections.synchronizedMap(new IdentityHashMap<Connection, String>());
	private volatile boolean failureLogged;

	public ConnectionProvider(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/** A connection for the given holder (any object; its class names it while it holds one). */
	public Connection getConnection(Object holder) {
		try {
			Connection connection = dataSource.getConnection();
			holders.put(connection, holder == null ? "" : holder.getClass().getName());
			failureLogged = false;
			return connection;
		} catch (SQLException e) {
			throw new IllegalStateException("No connection to the database: " + e.getMessage(), e);
		}
	}

	public Connection acquire(Object holder) {
		return getConnection(holder);
	}

	/** Takes back (and closes) a connection handed out here. */
	public void releaseConnection(Connection connection) {
		if (connection == null) {
			return;
		}
		holders.remove(connection);
		try {
			connection.close();
		} catch (SQLException e) {
			throw new IllegalStateException("A connection could not be closed: " + e.getMessage(), e);
		}
	}

	public void release(Connection connection) {
		releaseConnection(connection);
	}

	/** How many connections are handed out and not yet taken back. */
	public int getConnectionCount() {
		return holders.size();
	}

	/** What the application records in the database beside its data. */
	public DatabaseInfo getDatabaseInfo() {
		return DatabaseInfo.fromSettings();
	}

	public boolean isFailureLogged() {
		return failureLogged;
	}

	public void setFailureLogged(boolean failureLogged) {
		this.failureLogged = failureLogged;
	}

	/** Whether the database is marked offline: a failure reaching it has been logged. */
	public boolean isMarkedOffline() {
		return failureLogged;
	}

	public void setMarkedOffline(boolean markedOffline) {
		this.failureLogged = markedOffline;
	}

	/**
	 * Whether the database cannot be reached: while it is marked offline a connection is tried
	 * again, and one that opens clears the mark.
	 */
	public boolean isOffline() {
		if (!failureLogged) {
			return false;
		}
		try {
			release(getConnection(this));
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}
}
