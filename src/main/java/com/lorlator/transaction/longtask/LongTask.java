package com.lorlator.transaction.longtask;

import com.lorlator.transaction.TransactionContext;

/**
 * A long-running piece of work of one user's session: its source does the work on a thread of
 * its own, and the progress monitor (tx.system.longtask.ProgressMonitorTx) shows how far it got.
 */
public final class LongTask {

	/** The work of a long task, and its progress as the monitor shows it. */
	public interface Source extends Runnable {

		/** Brings the progress shown up to date with the work done. */
		void sync();

		/** The resource key of the monitor page's title. */
		String getTitleKey();

		/** The progress, as HTML. */
		String render(TransactionContext context);
	}

	public final Source source;
	private Thread thread;

	public LongTask(final Source source) {
		this.source = source;
	}

	/** Starts the work, unless it has been started. */
	public synchronized void start(final TransactionContext context) {
		// A second start does nothing. The lock keeps two concurrent requests from starting two
		// threads.
		if (thread == null) {
			// The user id in the thread name identifies the task in thread dumps; for a guest it
			// reads "null".
			thread = new Thread(source, "long task of " + context.getUserSession().getUserId());
			// A daemon thread, so an unfinished task does not keep the JVM from exiting.
			thread.setDaemon(true);
			thread.start();
		}
	}
}
