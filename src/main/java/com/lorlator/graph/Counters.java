package com.lorlator.graph;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Records the statements run: the kind of operation, the rows touched and the time taken.
 */
public final class Counters {

	private static final Logger LOG = LoggerFactory.getLogger(Counters.class);

	private Counters() {
	}

	/**
	 * Records one statement of the given kind, started at startTime (milliseconds), that
	 * touched the given number of rows.
	 */
	public static void record(long startTime, String sql, String label, int rows) {
		if (LOG.isDebugEnabled()) {
			LOG.debug("{}: {} rows in {} ms: {}", label, rows, System.currentTimeMillis() - startTime, sql);
		}
	}
}
