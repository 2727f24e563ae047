package com.lorlator.schedule;

import java.util.ArrayList;
import java.util.List;

/**
 * How often a scheduled task runs. Tasks due at the same fixed time can be
 * chained, so that each starts when the one before has ended.
 */
public enum Frequency {
	/** Not scheduled: the task runs only when started by hand. */
	NO_TIME(false),
	/**
	 * HOURLY runs at one fixed minute and can be chained. RANDOM_HOURLY cannot, since its minute
	 * differs from trigger to trigger.
	 */
	HOURLY(true),
	/** Once an hour, at a minute drawn at random. */
	RANDOM_HOURLY(false),
	DAILY(true),
	WEEKLY(true),
	MONTHLY(true);

	private final boolean chainingApplicable;

	Frequency(final boolean chainingApplicable) {
		this.chainingApplicable = chainingApplicable;
	}

	/** Whether the tasks of this frequency run at one fixed time, and so can be chained. */
	public boolean isChainingApplicable() {
		return chainingApplicable;
	}

	/** The frequencies whose tasks can be chained. */
	public static List<Frequency> valuesWithChainingApplicable() {
		// The result is in declaration order: HOURLY, DAILY, WEEKLY, MONTHLY.
		final List<Frequency> result = new ArrayList<Frequency>();
		for (final Frequency frequency : values()) {
			if (frequency.chainingApplicable) {
				result.add(frequency);
			}
		}
		return result;
	}

	/** The value a frequency is passed and stored as: its name. */
	public String getValue() {
		// Renaming a constant changes its stored value.
		return name();
	}

	/** The frequency of that value; DAILY for a blank or unknown one. */
	public static Frequency fromValue(final String value) {
		for (final Frequency frequency : values()) {
			// The match ignores case, so "weekly" gives WEEKLY. A null value matches no frequency
			// and falls through to DAILY.
			if (frequency.name().equalsIgnoreCase(value)) {
				return frequency;
			}
		}
		return DAILY;
	}
}
