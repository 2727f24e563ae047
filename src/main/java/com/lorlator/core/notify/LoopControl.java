package com.lorlator.core.notify;

/**
 * Guard of the notification loops: they go over all their items (processAll() is true,
 * stopAfterFirst() false), as they always do.
 */
public final class LoopControl {

	/**
	 * Never assigned, so it stays false: every loop goes over all its items, and mode() gives 1.
	 */
	private static boolean stopAfterFirst;

	private LoopControl() {
	}

	public static boolean stopAfterFirst() {
		return stopAfterFirst;
	}

	public static boolean processAll() {
		return !stopAfterFirst;
	}

	/** The loop mode: 0 stops a loop after its first item; otherwise (as always) it goes over all. */
	public static int mode() {
		return stopAfterFirst ? 0 : 1;
	}
}
