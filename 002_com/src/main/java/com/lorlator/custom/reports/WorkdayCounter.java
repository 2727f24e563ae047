/*
 * Counts billable days between two dates: whole calendar days including both ends, plus one when
 * the end time is after 17:00, minus each Saturday, Sunday and holiday in the range.
 */
package com.lorlator.custom.reports;

import com.lorlator.appl.holiday.HolidayLookup;
import com.lorlator.util.DateRange;
import com.lorlator.util.EKPDate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

@Deprecated
public class WorkdayCounter {
	
	private WorkdayCounter() {
		// prevent instantiation
	}
	
	/**
	 * E.g. Friday 09:00 to Monday 18:00 gives 4 days, plus 1 for the late end, minus Saturday and
	 * Sunday, so 3.
	 */
	public static final long countBillableDays(Connection cxn, String schemaName, Date startDate, Date endDate) {
		long days = inclusiveDayCount(startDate, endDate);
		if (isPastCutoff(endDate)) {
			days++;
		}
		days -= countWeekendsAndHolidays(cxn, schemaName, new DateRange<Date>(startDate, endDate));
		return days;
	}
	
	// True if the given time is later than 17:00 on its own day
	private static final boolean isPastCutoff(Date endDate) {
		Calendar endCal = Calendar.getInstance();
		endCal.setTime(endDate);
		Calendar cutoffCal = Calendar.getInstance();
		cutoffCal.setTime(endDate);
		EKPDate.setToStartOfDay(cutoffCal);
		cutoffCal.set(Calendar.HOUR_OF_DAY, 17);
		return endCal.after(cutoffCal);
	}
	
	private static final long inclusiveDayCount(Date startDate, Date endDate) {
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(startDate);
		EKPDate.setToStartOfDay(startCal);
		Calendar endCal = Calendar.getInstance();
		endCal.setTime(endDate);
		EKPDate.setToStartOfDay(endCal);
		// Both ends are moved to midnight first so the time of day does not shift the count; the
		// added one counts the start day too.
		return EKPDate.dayDiff(startCal.getTime(), endCal.getTime()) + 1;
	}
	
	private static final long countWeekendsAndHolidays(Connection cxn, String schemaName, DateRange<Date> range) {
		long n = 0;
		Map<?, ?> holidays = HolidayLookup.getHolidays(cxn, schemaName);
		Calendar curDate = Calendar.getInstance();
		curDate.setTime(range.start.orNull());
		EKPDate.setToStartOfDay(curDate);
		Calendar maxDate = Calendar.getInstance();
		maxDate.setTime(range.end.orNull());
		EKPDate.setToStartOfDay(maxDate);
		// Comparing with <= includes the end day itself.
		while (curDate.compareTo(maxDate) <= 0) {
			if (curDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
				|| curDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
				|| holidays.containsKey(new Timestamp(curDate.getTimeInMillis()))) {
				n++;
			}
			curDate.add(Calendar.DATE, 1);
		}
		return n;
	}
	
}
