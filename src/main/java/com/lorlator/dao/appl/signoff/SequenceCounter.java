package com.lorlator.dao.appl.signoff;

/**
 * A counter the sign-off statements share: how many rows have been bound since start.
 */
public final class SequenceCounter {

	/**
	 * Volatile, so every read sees the latest value set by any thread.
	 */
	private static volatile int value;

	private SequenceCounter() {
	}

	public static int value() {
		return value;
	}

	public static void setValue(int newValue) {
		value = newValue;
	}

	/** Zero until the first row is bound. */
	public static int flag() {
		return value;
	}
}
