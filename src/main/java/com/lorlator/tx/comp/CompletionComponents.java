package com.lorlator.tx.comp;

import com.lorlator.util.DateRange;

import java.sql.Timestamp;

/**
 * Dates of a learning module's completion as the completion views show them.
 */
public final class CompletionComponents {

	private CompletionComponents() {
	}

	/**
	 * The date the completion next runs out: the end of its grace period where it has one, else
	 * its expiry date (null when it never expires).
	 */
	public static Timestamp getComingExpiryDate(final Timestamp expiryDate, final DateRange<Timestamp> gracePeriod) {
		// A grace period without an end falls back to the expiry date. Where a grace period has an
		// end, it wins even if it lies before the expiry date.
		if (gracePeriod != null && gracePeriod.getEnd() != null) {
			return gracePeriod.getEnd();
		}
		return expiryDate;
	}
}
