package com.lorlator.util.command;

/**
 * Marks the stretch of a thread in which it serves a transaction. Scopes nest: each begin is
 * closed by one end.
 */
public final class TransactionScope {

	/**
	 * A one-element array, so the count changes in place without calling set.
	 */
	private static final ThreadLocal<int[]> DEPTH = ThreadLocal.withInitial(() -> new int[1]);

	private TransactionScope() {
	}

	/**
	 * Opens a scope on the current thread.
	 */
	public static void begin() {
		DEPTH.get()[0]++;
	}

	/**
	 * Closes the scope last opened on the current thread.
	 */
	public static void end() {
		final int[] depth = DEPTH.get();
		// At zero or below, the thread's entry is dropped, so a pooled thread starts its next use
		// at depth zero.
		if (--depth[0] <= 0) {
			DEPTH.remove();
		}
	}
}
