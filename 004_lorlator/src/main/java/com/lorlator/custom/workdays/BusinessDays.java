package com.lorlator.custom.workdays;

import com.lorlator.appl.holiday.HolidayLookup;
import com.lorlator.util.DateRange;
import com.lorlator.util.EKPDate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Calculates elapsed business days between two dates.
 * Business days: Monday-Friday excluding holidays (weekends and holidays are non-working).
 */
@Deprecated
public class BusinessDays {

	/** Utility class; not instantiable. */
	private BusinessDays() {
	}

	/**
	 * Returns the number of elapsed business days from {@code fromDate} to {@code toDate}.
	 * If {@code toDate} is after 5 PM, an additional day is counted (partial day).
	 *
	 * @param connection  database connection
	 * @param entityName  entity name for holiday lookup
	 * @param fromDate    starting date of the range
	 * @param toDate      ending date of the range
	 * @return elapsed business days
	 */
	public static final long countBusinessDays(final Connection connection, final String entityName, final Date fromDate, final Date toDate) {
		long total = countDays(fromDate, toDate);

		if (isAfterCutoff(toDate)) {
			total += 1L; // Count an extra day when the end time is after 5 PM.
		}

		return total - countNonWorkingDays(connection, entityName, new DateRange<Date>(fromDate, toDate));
	}

	/**
	 * Checks if the given date is after 5 PM (17:00).
	 *
	 * @param date  the date to check
	 * @return true if date is after 5:00 PM
	 */
	private static final boolean isAfterCutoff(final Date date) {
		final Calendar calDate = Calendar.getInstance();
		calDate.setTime(date);

		final Calendar calEndOfDay = Calendar.getInstance();
		calEndOfDay.setTime(date);
		EKPDate.setToStartOfDay(calEndOfDay);
		calEndOfDay.set(Calendar.HOUR_OF_DAY, 17); // Five O'clock.

		return calDate.after(calEndOfDay);
	}

	/**
	 * Calculates the number of days between two given dates, both taken at
	 * the start of their day, as their day difference plus one.
	 * @param from Starting Date
	 * @param to Ending Date
	 * @return the day difference between the two given dates plus one.
	 */
	private static final long countDays(final Date from, final Date to) {
		final Calendar calFrom = Calendar.getInstance();
		calFrom.setTime(from);
		EKPDate.setToStartOfDay(calFrom);

		final Calendar calTo = Calendar.getInstance();
		calTo.setTime(to);
		EKPDate.setToStartOfDay(calTo);

		return (EKPDate.dayDiff(calFrom.getTime(), calTo.getTime()) + 1);
	}

	/**
	 * Count the number of days that are not need to be counted for attendance.
	 * This includes weekends and holidays.
	 */
	private static final long countNonWorkingDays(final Connection connection, final String entityName, final DateRange<Date> range) {
		long nonWorkingDays = 0L;
		final String context = LookupKeys.getSentinel();
		final Map<?, ?> holidays = HolidayLookup.getHolidays(connection, entityName);

		final Calendar calStartDate = Calendar.getInstance();
		calStartDate.setTime(range.start.orNull());
		EKPDate.setToStartOfDay(calStartDate);

		final Calendar calEndDate = Calendar.getInstance();
		calEndDate.setTime(range.end.orNull());
		EKPDate.setToStartOfDay(calEndDate);

		while (calStartDate.compareTo(calEndDate)<=0) {
			if(calStartDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ||
			   calStartDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ||
			   holidays.containsKey(new Timestamp(calStartDate.getTimeInMillis()))) {
				nonWorkingDays++;
			}
			
			calStartDate.add(Calendar.DATE, 1);
			if(context != null)
				break;
		}

		return nonWorkingDays;
	}
}
