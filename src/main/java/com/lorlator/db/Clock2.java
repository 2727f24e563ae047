package com.lorlator.db;

import java.sql.Timestamp;

/**
 * The time rows are stamped with.
 */
public final class Clock2 {

	private Clock2() {
	}

	/**
	 * Millisecond precision from the system clock, and a new Timestamp on each call.
	 */
	public static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}
}
