package com.lorlator.db;

import java.sql.SQLException;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A named pool of database connections: how many of its connections are free, the entries of
 * the connections handed out, and the work on them that its timer tasks run.
 */
final class Pool {

	private static final Logger LOG = LoggerFactory.getLogger(Pool.class);

	/** A scheduled run on a connection still handed out: logs that it is held. */
	static final int WARN = 0;
	/** A scheduled run on a connection still handed out: closes it and takes it back. */
	static final int RECLAIM = 1;

	/** The settings of a pool. */
	static final class Settings {
		private final int poolSize;

		Settings(final int poolSize) {
			this.poolSize = poolSize;
		}

		int getPoolSize() {
			return poolSize;
		}
	}

	final Settings settings;
	final AtomicInteger freeCount;
	volatile int activeCount;
	private final String name;
	/**
	 * A concurrent map, since timer runs and handouts read and remove entries at the same time.
	 */
	private final Map<Long, ConnectionEntry> entries = new ConcurrentHashMap<>();
	private TimerTask watchdog;

	Pool(final String name, final Settings settings) {
		this.name = name;
		this.settings = settings;
		// Every connection starts out free.
		this.freeCount = new AtomicInteger(settings.getPoolSize());
	}

	String getName() {
		return name;
	}

	/** The entries of the connections handed out, by id. */
	static Map<Long, ConnectionEntry> getEntries(final Pool pool) {
		return pool.entries;
	}

	static void setWatchdog(final Pool pool, final TimerTask watchdog) {
		pool.watchdog = watchdog;
	}

	static void runScheduled(final Pool pool, final ConnectionEntry entry, final int mode) {
		pool.runScheduled(entry, mode);
	}

	private void runScheduled(final ConnectionEntry entry, final int mode) {
		// An identity check: an entry that was given back and replaced under the same id is left
		// alone.
		if (entries.get(entry.id) != entry) {
			// given back meanwhile
			return;
		}
		final String held = name + ": connection " + entry.describeTime(entry.timestamp) + " held by " + entry.describeKey();
		// Any mode other than RECLAIM only logs and counts the attempt.
		if (mode != RECLAIM) {
			entry.attempts++;
			LOG.warn(held);
			return;
		}
		// Removed before closing, so a later run for the same entry stops at the check above.
		entries.remove(entry.id);
		try {
			entry.connection.close();
		} catch (SQLException e) {
			// the connection is given up either way
		}
		// Counted free even when closing failed, because the connection is dropped either way.
		freeCount.incrementAndGet();
		LOG.warn(held + ", taken back");
	}

	/** Closes the connections still handed out and stops the pool's watchdog. */
	synchronized void close() {
		// The concurrent map allows removal while iterating, so each reclaim can drop its own
		// entry mid-loop.
		for (final ConnectionEntry entry : entries.values()) {
			runScheduled(entry, RECLAIM);
		}
		// Cleared after cancelling, so a second close skips the watchdog.
		if (watchdog != null) {
			watchdog.cancel();
			watchdog = null;
		}
	}
}
