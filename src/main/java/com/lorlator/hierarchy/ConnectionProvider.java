package com.lorlator.hierarchy;

import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.AbstractDriverBasedDataSource;

/**
 * Hands out connections to the application's database and takes them back, keeping track of who
 * holds each open one. It also remembers whether a failure to connect has been logged already,
 * so that a database that is down is reported once rather than on every request.
 */
public class ConnectionProvider {

	/** The transaction the current thread serves (set around each REST request), for the logs. */
	public static final ThreadLocal<String> currentTransactionId = new ThreadLocal<String>();

	private final DataSource dataSource;
	/**
	 * Keyed by identity, not by Connection.equals, so each handed-out object counts once.
	 * Synchronized for concurrent requests; iterating still needs the map's lock.
	 */
	private final Map<Connection, String> holders = Collections.synchronizedMap(new IdentityHashMap<Connection, String>());
	/**
	 * Volatile so a mark set on one request thread is seen by the others.
	 */
	private volatile boolean failureLogged;

	public ConnectionProvider(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/** A connection for the given holder (any object; its class names it while it holds one). */
	public Connection getConnection(Object holder) {
		try {
			Connection connection = dataSource.getConnection();
			// A null holder is recorded as an empty name. Only the holder's class name is kept.
			holders.put(connection, holder == null ? "" : holder.getClass().getName());
			// Any connection that opens clears the mark; refresh and isOffline rely on this to
			// bring the database back. A failure does not set it here.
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
		// Removed before closing, so a connection whose close fails is no longer counted.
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
	 * Points the data source, where it is one set up by URL (as the application's is), at the database
	 * the given pool settings name: lines of db.url, db.user and db.password (properties form), those
	 * that are there.
	 */
	public void configure(String poolSettings) {
		// Any other data source is left unchanged.
		if (!(dataSource instanceof AbstractDriverBasedDataSource)) {
			return;
		}
		Properties settings = new Properties();
		try {
			settings.load(new StringReader(poolSettings));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		AbstractDriverBasedDataSource source = (AbstractDriverBasedDataSource) dataSource;
		// A missing key keeps the current value, by the default argument of getProperty.
		source.setUrl(settings.getProperty("db.url", source.getUrl()));
		source.setUsername(settings.getProperty("db.user", source.getUsername()));
		source.setPassword(settings.getProperty("db.password", source.getPassword()));
	}

	/** Tries the database again: a connection that opens clears the offline mark; a failure leaves it. */
	public void refresh() {
		try {
			// The provider is the holder only for this brief test connection.
			release(getConnection(this));
		} catch (IllegalStateException e) {
			// still unreachable
		}
	}

	/**
	 * Whether the database cannot be reached: while it is marked offline a connection is tried
	 * again, and one that opens clears the mark.
	 */
	public boolean isOffline() {
		// While unmarked no connection is tried, so this check costs nothing.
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

	/**
	 * The connections handed out and not yet taken back: each by the holder it was handed to and its
	 * own id; the pool records no user, times or use count of its own.
	 */
	public java.util.List<com.lorlator.core.ConnectionPoolState> getStates() {
		java.util.List<com.lorlator.core.ConnectionPoolState> states = new java.util.ArrayList<com.lorlator.core.ConnectionPoolState>();
		// A synchronizedMap must be locked by hand while iterated; otherwise a concurrent put or
		// remove can break the loop.
		synchronized (holders) {
			for (Map.Entry<Connection, String> entry : holders.entrySet()) {
				// The id is the hex of the connection's identity hash, matching the identity keys
				// of the map.
				states.add(new com.lorlator.core.ConnectionPoolState(new com.lorlator.core.ConnectionInfo(null, 0L, 0L, 0),
						entry.getValue(), Integer.toHexString(System.identityHashCode(entry.getKey()))));
			}
		}
		return states;
	}
}
