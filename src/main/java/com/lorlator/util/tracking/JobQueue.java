package com.lorlator.util.tracking;

import com.lorlator.util.cache.Cancellable;

import java.sql.Connection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs background jobs one after the other, each on the connection it was submitted with. Jobs
 * commit their work only while the queue is active (not shut down).
 */
public final class JobQueue implements Cancellable {

	static final JobQueue INSTANCE = new JobQueue();

	/**
	 * One thread runs the jobs one at a time, in the order submitted. It is a daemon, so queued or
	 * running jobs do not keep the JVM alive.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "job-queue");
		thread.setDaemon(true);
		return thread;
	});
	private final AtomicInteger running = new AtomicInteger();

	private JobQueue() {
	}

	/** The application's queue. */
	public static JobQueue get() {
		return INSTANCE;
	}

	public void submit(Connection connection, Job job) {
		executor.submit(() -> {
			// Counts the jobs executing now. With a single thread this is at most one.
			running.incrementAndGet();
			try {
				// The connection is used on the queue's thread, not the submitter's.
				job.execute(connection);
			} catch (Exception e) {
				// The failure is logged and swallowed, so the next job still runs. The executor
				// keeps any Error in a Future that nobody reads.
				job.getLogger().error("The job " + job.getTaskId() + " failed", e);
			} finally {
				running.decrementAndGet();
			}
		});
	}

	@Override
	public boolean isActive() {
		return !executor.isShutdown();
	}

	@Override
	public boolean isRunning() {
		return running.get() > 0;
	}
}
