package com.lorlator.util.date;

import java.sql.Timestamp;

/**
 * The forms in which a form gives a date.
 */
public enum DateFormatType {
	/** A fixed day. */
	FIXED_DATE;

	/** The date the rule gives; null where it gives none. */
	public Timestamp parse(FixedDateRule rule) {
		// There is only one form. The rule reads its field again on every call.
		return rule.getDate();
	}
}
