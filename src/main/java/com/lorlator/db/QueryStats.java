package com.lorlator.db;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counters of the database work the data access classes do, kept for the whole application:
 * lookups of single objects, list queries, the rows they read and flag checks.
 */
public final class QueryStats {

	/** The counters of the application. */
	public static final Counters counters = new Counters();

	private QueryStats() {
	}

	public static final class Counters {
		/**
		 * Atomic, so threads count at the same time without locking; nothing here resets the
		 * counters.
		 */
		public final AtomicLong lookups = new AtomicLong();
		public final AtomicLong queries = new AtomicLong();
		public final AtomicLong rows = new AtomicLong();
		public final AtomicLong flagChecks = new AtomicLong();
	}
}
