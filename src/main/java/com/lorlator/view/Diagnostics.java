package com.lorlator.view;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diagnostic reports of the view layer: a tag naming the current thread's work, and the
 * arguments of the last check, written to the log.
 */
public final class Diagnostics {

	private static final Logger LOG = LoggerFactory.getLogger(Diagnostics.class);

	/**
	 * Per thread: arguments set by one thread are invisible to the others.
	 */
	private static final ThreadLocal<String[]> ARGS = new ThreadLocal<>();

	private Diagnostics() {
	}

	/** The tag of the current thread's work: its name. */
	public static String currentTag() {
		// The thread's name. Work on a pooled thread shares its tag with every other request that
		// thread served.
		return Thread.currentThread().getName();
	}

	/** Writes a report line, tagged with the current work. */
	public static void report(String message) {
		// Reports go out at warn level.
		LOG.warn("[{}] {}", currentTag(), message);
	}

	/** Clears the arguments a previous check left. */
	public static void check() {
		// Clears only the current thread's arguments.
		ARGS.remove();
	}

	public static void setArgs(String[] args) {
		ARGS.set(args);
	}
}
