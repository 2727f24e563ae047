package com.lorlator.tx.user;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The checks of an account's dates that the user forms share: the day until which the user keeps
 * his privileges and the last day of the account.
 */
final class SetUser {

	/** The dates are fine. */
	static final int DATES_VALID = 0;
	/** The privileges end before today. */
	static final int PRIVILEGES_PAST = 1;
	/** The account ends before today. */
	static final int EXPIRY_PAST = 2;
	/** The privileges last beyond the account. */
	static final int PRIVILEGES_AFTER_EXPIRY = 3;

	private SetUser() {
	}

	/**
	 * Checks the dates (either may be null: no end) against today in the user's time zone.
	 *
	 * @return DATES_VALID, or the code of the first fault found
	 */
	static int checkDates(final Timestamp privilegesUntil, final Timestamp expiryDate, final TimeZone timeZone) {
		// This is midnight of today in the user's zone, else the server's zone. A date on today
		// itself passes; only earlier ones fail.
		final Calendar today = Calendar.getInstance(timeZone == null ? TimeZone.getDefault() : timeZone);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// The order of the checks decides which fault is reported when several hold: past
		// privileges first, then past expiry, then privileges after expiry.
		if (privilegesUntil != null && privilegesUntil.getTime() < today.getTimeInMillis()) {
			return PRIVILEGES_PAST;
		}
		if (expiryDate != null && expiryDate.getTime() < today.getTimeInMillis()) {
			return EXPIRY_PAST;
		}
		// Equal dates pass; only privileges strictly after expiry fail.
		if (privilegesUntil != null && expiryDate != null && privilegesUntil.after(expiryDate)) {
			return PRIVILEGES_AFTER_EXPIRY;
		}
		return DATES_VALID;
	}

	/** The key of the message that tells of the fault checkDates found. */
	static String getDateErrorKey(final int dateResult) {
		switch (dateResult) {
			case PRIVILEGES_PAST:
				return "error.privilegesUntilPast";
			case EXPIRY_PAST:
				return "error.expiryDatePast";
			// Any other code, DATES_VALID included, gives this key, so call this only on a fault.
			default:
				return "error.privilegesAfterExpiry";
		}
	}
}
