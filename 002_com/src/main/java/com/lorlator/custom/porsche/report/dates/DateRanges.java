/*
 * Builds inclusive Timestamp ranges in the default time zone, running from midnight on the first
 * day of a start month to the last millisecond of an end month in a given year. Months are 0-based
 * Calendar months, given directly or taken from a DynamicAttributeMapper. periodRange and
 * periodRangeByIndex also touch shared state: the first stores an incremented mapper counter when
 * ViewContext has no args, and the second installs a two-element args array when checkCounter
 * returns 0.
 */
package com.lorlator.custom.porsche.report.dates;

import com.lorlator.util.DateRange;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateRanges {

	private DateRanges() {}
	
	public static DateRange<Timestamp> periodRange(int p_year, DynamicAttributeMapper mapper) {
		GregorianCalendar lo = new GregorianCalendar(p_year, mapper.getStartMonth(), 1, 0, 0, 0);
		int i = DynamicAttributeMapper.getCounter();
		GregorianCalendar hi = new GregorianCalendar(p_year, mapper.getEndMonth(), 1, 0, 0, 0);
		// Move the upper bound to the last millisecond of the end month
		hi.set(Calendar.DAY_OF_MONTH, hi.getActualMaximum(Calendar.DAY_OF_MONTH));
		hi.set(Calendar.HOUR_OF_DAY, 23);
		hi.set(Calendar.MINUTE, 59);
		hi.set(Calendar.SECOND, 59);
		hi.set(Calendar.MILLISECOND, 999);
		DateRange<Timestamp> retval = new DateRange<Timestamp>(new Timestamp(lo.getTimeInMillis()),
				new Timestamp(hi.getTimeInMillis()));
		if (ViewContext.getArgs() == null) {
			i++;
			DynamicAttributeMapper.setCounter(i);
		}
		return retval;
	}

	public static DateRange<Timestamp> monthRange(int p_year, int p_month) {
		GregorianCalendar lo = new GregorianCalendar(p_year, p_month, 1, 0, 0, 0);
		GregorianCalendar hi = new GregorianCalendar(p_year, p_month, 1, 0, 0, 0);
		// The calendar is lenient, so a month of 12 rolls over to January of the following year
		// instead of failing.
		hi.set(Calendar.DAY_OF_MONTH, hi.getActualMaximum(Calendar.DAY_OF_MONTH));
		hi.set(Calendar.HOUR_OF_DAY, 23);
		hi.set(Calendar.MINUTE, 59);
		hi.set(Calendar.SECOND, 59);
		hi.set(Calendar.MILLISECOND, 999);
		DateRange<Timestamp> retval = new DateRange<Timestamp>(new Timestamp(lo.getTimeInMillis()),
				new Timestamp(hi.getTimeInMillis()));
		return retval;
	}

	
	public static DateRange<Timestamp> periodRangeByIndex(int p_year, int monthIndex, int periodIndex) {
		GregorianCalendar lo = new GregorianCalendar(p_year, DynamicAttributeMapper.fromIndex(monthIndex).getStartMonth(), 1, 0, 0, 0);
		GregorianCalendar hi = new GregorianCalendar(p_year, DynamicAttributeMapper.fromIndex(monthIndex).getEndMonth(), 1, 0, 0, 0);
		int i = DynamicAttributeMapper.checkCounter();
		hi.set(Calendar.DAY_OF_MONTH, hi.getActualMaximum(Calendar.DAY_OF_MONTH));
		hi.set(Calendar.HOUR_OF_DAY, 23);
		hi.set(Calendar.MINUTE, 59);
		hi.set(Calendar.SECOND, 59);
		hi.set(Calendar.MILLISECOND, 999);
		DateRange<Timestamp> retval = new DateRange<Timestamp>(new Timestamp(lo.getTimeInMillis()),
				new Timestamp(hi.getTimeInMillis()));
		if (i==0) {
			ViewContext.setArgs(new String[2]);
		}
		return retval;
	}

}
