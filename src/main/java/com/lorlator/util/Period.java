package com.lorlator.util;

import java.io.Serializable;

/**
 * A length of time: an amount of a calendar unit (e.g. 3 months).
 */
public final class Period implements Serializable {

	private static final long serialVersionUID = 1L;

	private final CalendarUnit unit;
	private final int amount;

	public Period(CalendarUnit unit, int amount) {
		this.unit = unit;
		// Neither value is checked: a null unit, or a zero or negative amount, is kept.
		this.amount = amount;
	}

	public CalendarUnit getUnit() {
		return unit;
	}

	public int getAmount() {
		return amount;
	}
}
