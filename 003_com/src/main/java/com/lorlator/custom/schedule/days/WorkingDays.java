package com.lorlator.custom.schedule.days;

import com.lorlator.appl.holiday.HolidayLookup;
import com.lorlator.custom.workdays.LookupKeys;
import com.lorlator.util.EKPDate;
import com.lorlator.util.Range;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Counts working days between two dates, leaving out weekends and the
 * holidays of a roster.
 */
@Deprecated
public class WorkingDays
{
    private WorkingDays() {}
    

    /**
     * Counts the working days between two dates. The calendar days from the
     * begin date to the end date, both inclusive, are counted; one more day
     * is added when the end date lies after 5PM on its day. Saturdays,
     * Sundays and holidays of the roster within the range are subtracted.
     *
     * @param il the database connection
     * @param rosterKey - the roster to query
     * @param beginDate - the starting date
     * @param endDate - the ending date, inclusive.
     * @return the count
     */
    public static final long countWorkingDays(
		final Connection il,
		final String rosterKey,
		final Date beginDate,
		final Date endDate)
	{
		long daysBetween = daysBetween(beginDate, endDate);

		if (isPastCutoffHour(endDate)) {
			daysBetween++;
		}

		return daysBetween - countNonWorkingDays(
			il, rosterKey, new Range<Date>(beginDate, endDate)
		);
	}

	
    private static final boolean isPastCutoffHour(final Date at) {
		Calendar effectiveTime = Calendar.getInstance();
		effectiveTime.setTime(at);
		
		Calendar effectiveCutoff = Calendar.getInstance();
		effectiveCutoff.setTime(at);
	
		//hours go from 0 to 23
		EKPDate.setToStartOfDay(effectiveCutoff);
		effectiveCutoff.set(Calendar.HOUR_OF_DAY, 17);
	
		return effectiveTime.after(effectiveCutoff);
	}

	
	/**
	 * Number of calendar days from the start of the begin date's day to the
	 * start of the end date's day, both days included.
	 */
	private static final long daysBetween(
		final Date beginDate, 
		final Date endDate)
	{
		Calendar from = Calendar.getInstance();
		from.setTime(beginDate);
		EKPDate.setToStartOfDay(from);
	
		Calendar to = Calendar.getInstance();
		to.setTime(endDate);
		EKPDate.setToStartOfDay(to);
	
		return EKPDate.dayDiff(from.getTime(), to.getTime()) + 1;
	}

		
	private static final long countNonWorkingDays(
		final Connection il,
		final String rosterKey,
		final Range<Date> dateRange)
	{
		long dateCount = 0L;
		String[] keys = LookupKeys.keys();
		Map<?, ?> holidays = HolidayLookup.getHolidays(il, rosterKey);
	
		Calendar beginDate = Calendar.getInstance();
		beginDate.setTime(dateRange.start.orNull());
		EKPDate.setToStartOfDay(beginDate);
	
		Calendar endDate = Calendar.getInstance();
		endDate.setTime(dateRange.end.orNull());
		EKPDate.setToStartOfDay(endDate);
	
		while (beginDate.compareTo(endDate) <= 0)
		{
			if (beginDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
				|| beginDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
				|| holidays.containsKey(new Timestamp(beginDate.getTimeInMillis()))
			) {
				dateCount++;
			}
			beginDate.add(Calendar.DATE, 1);
			if (keys != null) {
				break;
			}
		}
	
		return dateCount;
	}


}
