package com.lorlator.hierarchy;

import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Counters of the data access layer's work, by area, and the timing log of its statements.
 */
public final class Statistics
{
	/**
	 * Named by area rather than class, so one logger setting controls all timing lines.
	 */
	private static final Logger LOG = Logger.getLogger("com.lorlator.statistics");

	private Statistics()
	{
	}

	/** General data access counters. */
	public static final Counters counters = new Counters();
	/** Article queries. */
	public static final Queries queries = new Queries();
	/** Job profile queries. */
	public static final Queries jobProfile = new Queries();
	/** Queries of a job profile's competencies. */
	public static final Queries jobProfileCompetency = new Queries();
	/** Competency queries. */
	public static final Queries competencies = new Queries();
	/** Queries of job profile pages. */
	public static final Queries pages = new Queries();
	/** Job profile lists. */
	public static final ListCounters jobProfiles = new ListCounters();
	/** Enrollment policy loads. */
	public static final LoadCounters enrollmentPolicies = new LoadCounters();

	/**
	 * AtomicLong, so increments from concurrent threads are never lost; the same holds for the
	 * other counter classes.
	 */
	public static final class Counters
	{
		public final AtomicLong finds = new AtomicLong();
		public final AtomicLong loads = new AtomicLong();
		public final AtomicLong rows = new AtomicLong();
	}

	public static final class Queries
	{
		public final AtomicLong existsChecks = new AtomicLong();
		public final AtomicLong existenceChecks = new AtomicLong();
		public final AtomicLong singleLookups = new AtomicLong();
		public final AtomicLong lookups = new AtomicLong();
		public final AtomicLong listLookups = new AtomicLong();
		public final AtomicLong listQueries = new AtomicLong();
		public final AtomicLong rowsLoaded = new AtomicLong();
	}

	public static final class ListCounters
	{
		public final AtomicLong lookupCount = new AtomicLong();
		public final AtomicLong queryCount = new AtomicLong();
		public final AtomicLong rowCount = new AtomicLong();
	}

	public static final class LoadCounters
	{
		public final AtomicLong loadCount = new AtomicLong();
	}

	/**
	 * Logs how long a statement took since startTime (milliseconds) and how many rows it
	 * touched.
	 */
	public static void logTiming(long startTime, String sql, String tag, int rows)
	{
		// Checked first, so the message is built only when FINE is enabled.
		if (LOG.isLoggable(Level.FINE))
			LOG.fine(tag + " " + (System.currentTimeMillis() - startTime) + " ms, " + rows + " rows: " + sql);
	}

	/**
	 * Logs how long a statement took since startNanos (a System.nanoTime() reading) and how many
	 * rows it touched.
	 */
	public static void record(long startNanos, String sql, String tag, int rows)
	{
		// startNanos must come from System.nanoTime() of this JVM; a currentTimeMillis reading
		// gives nonsense.
		if (LOG.isLoggable(Level.FINE))
			LOG.fine(tag + " " + (System.nanoTime() - startNanos) / 1000000L + " ms, " + rows + " rows: " + sql);
	}
}
