package com.lorlator.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Timer;

/**
 * A database session on a connection of its own. While it is watched, an {@link IdleCheckTask}
 * closes it once it has stayed unused for its idle time.
 */
final class Session2 {

	/**
	 * Used both as the idle limit and as the period between checks.
	 */
	private final long idleMillis;
	private Connection connection;
	private volatile boolean active = true;
	/**
	 * Starts at construction, so a session never marked active still counts as used at creation.
	 */
	private volatile long lastUsed = System.currentTimeMillis();

	Session2(final Connection connection, final long idleMillis) {
		this.connection = connection;
		this.idleMillis = idleMillis;
	}

	/** Starts checking, every idle time, whether the session has become idle. */
	void watch() {
		// A daemon timer, so a watched session does not keep the JVM alive. Each call starts a
		// timer of its own.
		final Timer timer = new Timer(true);
		// The first check runs one idle time after the call, and later checks run one idle time
		// apart. A session can therefore stay open for almost twice its idle time after its last
		// use.
		timer.schedule(new IdleCheckTask(this, timer), idleMillis, idleMillis);
	}

	/**
	 * Synchronized with close, so a caller never sees a connection that is halfway through
	 * closing.
	 */
	synchronized boolean isOpen() {
		return connection != null;
	}

	boolean isIdle() {
		// Compares against the last call to setActive (or construction); 60000 ms idle time and
		// last use 60000 ms ago counts as idle.
		return System.currentTimeMillis() - lastUsed >= idleMillis;
	}

	/** Marks the session in use or not; either counts as its last use. */
	void setActive(final boolean active) {
		// The two writes are separate volatile writes, so a reader may see the new flag with the
		// old time for a moment.
		this.active = active;
		lastUsed = System.currentTimeMillis();
	}

	/**
	 * Safe to call more than once, because only the first call finds a connection to close.
	 */
	synchronized void close() {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				// the connection is given up either way
			}
			// Cleared even when close failed, so isOpen turns false and the connection is not
			// closed twice.
			connection = null;
		}
	}
}
