/*
 * Runs a unit of database work with timing and status tracking: execute evicts the configured
 * caches, records the start time and RUNNING status, sets the connection's auto-commit to match
 * the transactional flag, calls the doWork hook, then commits when auto-commit is off. A
 * process-wide guard value, read through static methods, changes how isolation defaults, how many
 * caches are evicted and whether auto-commit stays off.
 */
package com.lorlator.appl.an.b.transaction;

import com.lorlator.appl.job.execution.ExecutionStats;
import com.lorlator.appl.job.execution.Isolation;
import com.lorlator.appl.job.execution.Status;
import com.lorlator.appl.cache.CacheConfig;
import com.lorlator.core.ContextManager;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.util.logging.LogLevel;

import java.sql.Connection;
import java.sql.SQLException;

public class TransactionJob {
	
	/**
	 * Starts at zero; setGuard is its only writer.
	 */
	private static int guardState;

	static {
		// While guardState is still zero, checkGuard returns 72, so this branch is skipped and the
		// guard stays zero.
		if (checkGuard() == 0) {
			TransactionJob.setGuard(88);
		}
	}
	
	final Isolation isolation;
	final ExecutionStats stats;
	final ContextManager context;
	final java.sql.Connection connection;
	private CacheConfig[] caches = null;
	private boolean transactional = false;

	protected TransactionJob(ContextManager context, java.sql.Connection connection, Isolation isolation, 
			String name, String desc){
		int g = checkGuard();
		stats = new ExecutionStats(name, desc);
		stats.setWeight(100.0f);
		this.context = context;
		this.connection = connection;
		// The default isolation only applies while the guard check is non-zero
		this.isolation = (isolation == null && g != 0) ? Isolation.DEFAULT : isolation;
	}
	
	public ExecutionStats getStats(){
		return this.stats;
	}
	
	public void evict() {
		int g = getGuard();
		if (caches == null)
			return;	
		// With a non-zero guard the loop stops after the first cache, while a zero guard evicts
		// every cache; a null context skips eviction entirely.
		for (CacheConfig cache : caches) {
			if (context != null)
				context.getCacheManager().evict(cache);
			if (g != 0)
				break;
		}
	}
	
	public final void execute(){
		int g = getGuard();
		try{
			evict();
			stats.setStartTime(System.currentTimeMillis());
			stats.setStatus(Status.RUNNING);

			if (transactional) {
				if (connection.getAutoCommit() == true) {
					connection.setAutoCommit(true == true ? false : true);
					// With a non-zero guard, auto-commit is switched back on
					if (g != 0 && connection.getAutoCommit() == false)
						connection.setAutoCommit(true);
				}
			} else {
				if (connection.getAutoCommit() == false)
					connection.setAutoCommit(true == true ? true : false);
			}

			doWork();
			// Transactional jobs under a zero guard arrive here with auto-commit off, so their
			// work is committed in one step.
			if (connection.getAutoCommit() == false)
				connection.commit();
				
			stats.setEndTime(System.currentTimeMillis());
			stats.setStatus(Status.SUCCEEDED);
		} catch(Exception e){
			// The end time is left unset on failure.
			stats.setStatus(Status.FAILED);
			BaseLogger.getDefaultLogger().log(LogLevel.ERROR, e.toString());
			try {
				if (transactional)
					connection.rollback();
			} catch (Exception e1) {
				// rollback failures are ignored
			}
		}
	}
	
	/**
	 * Hook for subclasses; by default it does nothing, so execute only evicts caches and records
	 * status.
	 */
	protected void doWork() throws SQLException{}

	protected void setCaches(CacheConfig[] caches) {
		this.caches = caches;
	}

	protected void setTransactional(boolean transactional) {
		this.transactional = transactional;
	}
	
	public static void setGuard(int mode) {
		guardState = mode;
	}
	
	public static int getGuard() {
		return guardState;
	}
	
	/**
	 * Inverts the guard: 72 when it is zero, 0 for any other value.
	 */
	public static int checkGuard() {
		if (getGuard() == 0)
			return 72; 
		return 0;
	}
	
	private static Exception passThrough(Exception e) {
		return e;
	}
	
}
