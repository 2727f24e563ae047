package com.lorlator.core;

import java.util.concurrent.atomic.AtomicLongArray;

/**
 * Counts the application's activity by event code (0 is a handled request); a code outside the
 * known range is counted under the last slot.
 */
public final class ActivityStatistics {

	private static final int SIZE = 64;

	private static final ActivityStatistics INSTANCE = new ActivityStatistics();

	private final AtomicLongArray counts = new AtomicLongArray(SIZE);

	private ActivityStatistics() {
	}

	/** The statistics shared by the whole application. */
	static ActivityStatistics getInstance() {
		return INSTANCE;
	}

	/** Counts one occurrence of the event with the given code. */
	public void record(int code) {
		// Codes below 0 or of 64 and above are counted in slot 63, together with code 63 itself.
		// The atomic increments lose no count under concurrent requests.
		counts.incrementAndGet(code >= 0 && code < SIZE ? code : SIZE - 1);
	}
}
