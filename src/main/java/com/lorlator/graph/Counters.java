package com.lorlator.graph;

import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records the statements run: the kind of operation, the rows touched and the time taken.
 */
public final class Counters {

	private static final Logger LOG = LoggerFactory.getLogger(Counters.class);

	/** The number of competency look-ups run. */
	public static final AtomicLong QUERY_COUNT = new AtomicLong();

	/** The competency lists loaded: queries run and rows read. */
	public static final Loads competencyLoads = new Loads();

	/** The job profile lists loaded: queries run and rows read. */
	public static final Loads profileLoads = new Loads();

	/** The queries run for a kind of list and the rows they read. */
	public static final class Loads {
		/**
		 * Atomic, as loads from many threads add to the same counters.
		 */
		public final AtomicLong queries = new AtomicLong();
		public final AtomicLong rows = new AtomicLong();
	}

	/**
	 * Only the class itself makes one, held in instance; sqlUncached is its only per-instance
	 * counter.
	 */
	private Counters() {
	}

	/**
	 * Records one statement of the given kind, started at startTime (milliseconds), that
	 * touched the given number of rows.
	 */
	public static void record(long startTime, String sql, String label, int rows) {
		// Only logs; it adds to no counter. The elapsed time is worked out only when debug is on:
		// started at 1000 and logged at 1250 gives 250 ms.
		if (LOG.isDebugEnabled()) {
			LOG.debug("{}: {} rows in {} ms: {}", label, rows, System.currentTimeMillis() - startTime, sql);
		}
	}

	/** Statements that read past the record caches. */
	public final java.util.concurrent.atomic.AtomicLong sqlUncached = new java.util.concurrent.atomic.AtomicLong();

	/** The counters of the whole application. */
	public static final Counters instance = new Counters();

	/** The loads of the enrollment policy sections: single loads, list loads and the rows listed. */
	public static final SectionLoads SECTIONS = new SectionLoads();

	/** Counts of the loads of the policy sections. */
	public static final class SectionLoads {
		public final java.util.concurrent.atomic.AtomicLong singleLoads = new java.util.concurrent.atomic.AtomicLong();
		public final java.util.concurrent.atomic.AtomicLong listLoads = new java.util.concurrent.atomic.AtomicLong();
		public final java.util.concurrent.atomic.AtomicLong listedRows = new java.util.concurrent.atomic.AtomicLong();
	}

	/** The job profile look-ups run: existence checks, look-ups by name, lists, and the rows read. */
	public static final class JobProfiles {
		/**
		 * Static, so one set of counts serves the whole application; nothing here resets them.
		 */
		public static final AtomicLong existsCalls = new AtomicLong();
		public static final AtomicLong lookupCalls = new AtomicLong();
		public static final AtomicLong listCalls = new AtomicLong();
		public static final AtomicLong rowsLoaded = new AtomicLong();
	}

	/** The look-ups of the learning items of job profiles: lists, single items, and the rows read. */
	public static final class ProfileLearnings {
		public static final AtomicLong listCalls = new AtomicLong();
		public static final AtomicLong lookupCalls = new AtomicLong();
		public static final AtomicLong rowsLoaded = new AtomicLong();
	}
}
