package com.lorlator.util.command;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Runs commands on the caller's thread, one call at a time per caller, and counts them. A command's
 * failure reaches the caller unchanged.
 */
public final class CommandQueue {

	private final AtomicInteger running = new AtomicInteger();
	private final AtomicLong completed = new AtomicLong();
	private final AtomicLong failed = new AtomicLong();

	/**
	 * Runs the command and returns when it has run.
	 */
	public <T> T submit(final Callable<T> command) throws Exception {
		// Counted before the call, so a status taken meanwhile shows the command as running.
		running.incrementAndGet();
		boolean done = false;
		try {
			final T result = command.call();
			// Set only after call() returns, so any throw, Error included, is counted as failed.
			done = true;
			return result;
		} finally {
			running.decrementAndGet();
			if (done) {
				completed.incrementAndGet();
			} else {
				failed.incrementAndGet();
			}
		}
	}

	/**
	 * Starts the counts of commands run and failed afresh.
	 */
	public void reset() {
		// The running count is left alone, because the commands still running will decrement it.
		completed.set(0);
		failed.set(0);
	}

	/**
	 * The commands running now and those run so far.
	 */
	public CommandQueueStatus getStatus() {
		// The three counts are read one after another, so they may come from slightly different
		// moments.
		return new CommandQueueStatus(running.get(), completed.get(), failed.get());
	}
}
