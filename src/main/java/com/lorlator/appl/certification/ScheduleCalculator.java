package com.lorlator.appl.certification;

import com.lorlator.util.CalendarFactory;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * The grace period of an awarded certification: it starts when the award expires and lasts the certificate's
 * days of grace.
 */
public final class ScheduleCalculator {

	private ScheduleCalculator() {
	}

	/** The start of the grace period: the expiration date of the award. */
	public static Timestamp getEffectiveFrom(Timestamp expirationDate, CertificateData certificate, CalendarFactory calendarFactory) {
		// A null date means the award never expires and so has no grace period; it is refused
		// rather than answered with null.
		if (expirationDate == null) {
			throw new IllegalArgumentException("The award does not expire");
		}
		// A copy, so changing the result leaves the caller's timestamp alone. The certificate and
		// factory are not read for the start.
		return new Timestamp(expirationDate.getTime());
	}

	/** The end of the grace period: the expiration date plus the certificate's days of grace. */
	public static Timestamp getEffectiveThru(Timestamp expirationDate, CertificateData certificate, CalendarFactory calendarFactory) {
		if (expirationDate == null) {
			throw new IllegalArgumentException("The award does not expire");
		}
		Calendar calendar = calendarFactory.get();
		calendar.setTimeInMillis(expirationDate.getTime());
		// Calendar days, not fixed 24-hour spans, so the length follows daylight-saving changes.
		// For example, an expiry on 10 May with 30 days ends on 9 June. Zero ends at the start,
		// and a negative count ends before it.
		calendar.add(Calendar.DAY_OF_MONTH, certificate.getGracePeriodDays());
		return new Timestamp(calendar.getTimeInMillis());
	}
}
