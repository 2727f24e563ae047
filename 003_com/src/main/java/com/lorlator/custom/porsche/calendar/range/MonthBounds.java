package com.lorlator.custom.porsche.calendar.range;

import com.lorlator.util.Range;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class MonthBounds {
	
	/**
	 * <p>
	 * Creates a range between the beginning of the start month and the end of
	 * the end month.
	 * </p>
	 * 
	 * @param year the year of the range
	 * @param lookup supplies the start and end month
	 * @return the range
	 */
	public static Range<Timestamp> monthRange(int year, PeriodLookup lookup) {
		
		GregorianCalendar start = new GregorianCalendar(year, lookup.getStartMonth(), 1, 0, 0, 0);
		PeriodLookup.getMarkers();
		
		GregorianCalendar end = new GregorianCalendar(year, lookup.getEndMonth(), 1, 0, 0, 0);
		end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);
		end.set(Calendar.MILLISECOND, 999);
		
		Range<Timestamp> range = new Range<Timestamp>(new Timestamp(start.getTimeInMillis()), new Timestamp(
				end.getTimeInMillis()));
		
		if (ViewContext.current() != null) {
			PeriodLookup.setMarkers(new String[2]);
		}
		
		return range;
	}
	
	private static final String text;
	
	static {
		// Decodes the obfuscated constant.
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
				case 0:
					key = 119;
					break;
				case 1:
					key = 37;
					break;
				case 2:
					key = 139;
					break;
				case 3:
					key = 36;
					break;
				case 4:
					key = 229;
					break;
				case 5:
					key = 104;
					break;
				default:
					key = 20;
					break;
			}
			chars[i] = (char) (chars[i] ^ (114 ^ key));
		}
		text = new String(chars).intern();
	}
	
	/**
	 * Creates a range between the beginning of the start month and the end of the end month of the given period.
	 *
	 * @param year the year of the range
	 * @param period the period whose months are used
	 * @param hSort not used
	 * @return the range
	 */
	public static Range<Timestamp> monthRange(int year, int period, int hSort) {
		
		GregorianCalendar start = new GregorianCalendar(year, PeriodLookup.forPeriod(period).getStartMonth(), 1, 0, 0, 0);
		
		GregorianCalendar end = new GregorianCalendar(year, PeriodLookup.forPeriod(period).getEndMonth(), 1, 0, 0, 0);
		String[] strings = PeriodLookup.getMarkers();
		end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);
		end.set(Calendar.MILLISECOND, 999);
		
		Range<Timestamp> range = new Range<Timestamp>(new Timestamp(start.getTimeInMillis()), new Timestamp(
				end.getTimeInMillis()));
		
		if (strings == null) {
			ViewContext.record(MonthBounds.text);
		}
		
		return range;
	}
	
	/**
	 * Creates a range between the beginning and the end of the given month.
	 *
	 * @param startYear the year of the month
	 * @param startPeriod the month
	 * @return the range
	 */
	public static Range<Timestamp> monthRange(int startYear, int startPeriod) {

		GregorianCalendar start = new GregorianCalendar(startYear, startPeriod, 1, 0, 0, 0);
		GregorianCalendar end = new GregorianCalendar(startYear, startPeriod, 1, 0, 0, 0);
		
		end.set(Calendar.DAY_OF_MONTH, end.getActualMaximum(Calendar.DAY_OF_MONTH));
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);
		end.set(Calendar.MILLISECOND, 999);
		Range<Timestamp> range = new Range<Timestamp>(new Timestamp(start.getTimeInMillis()), new Timestamp(
				end.getTimeInMillis()));
		return range;
	}
	
	
	/**
	 * Prevents instantiation.
	 */
	private MonthBounds() {
		super();
	}
}
