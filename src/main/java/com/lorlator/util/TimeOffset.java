package com.lorlator.util;

import java.sql.Timestamp;
import java.time.temporal.ChronoUnit;

/** A span of time, an amount of a unit (days, months, years...), that may be left undefined. */
public class TimeOffset {
	private final Integer amount;
	private final ChronoUnit unit;

	public TimeOffset(Integer amount, ChronoUnit unit) {
		this.amount = amount;
		this.unit = unit;
	}

	public boolean isDefined() {
		return amount != null && unit != null;
	}

	public Integer getAmount() {
		return amount;
	}

	public ChronoUnit getUnit() {
		return unit;
	}

	/** The date this span after the given one. */
	public Timestamp addTo(Timestamp date) {
		return Timestamp.valueOf(date.toLocalDateTime().plus(amount, unit));
	}
}
