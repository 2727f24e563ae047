package com.lorlator.appl.transcript;

import java.sql.Timestamp;

/**
 * A module's place in the sequence of its program and the date its schedule counts from.
 */
public class ScheduleSlot {

	/**
	 * Boxed, so a module may have no sequence at all.
	 */
	private final Integer sequence;
	private final Timestamp baseDate;

	public ScheduleSlot(Integer sequence, Timestamp baseDate) {
		this.sequence = sequence;
		this.baseDate = baseDate;
	}
}
