package com.lorlator.custom.enrollment.dates;

import com.lorlator.appl.holiday.HolidayLookup;
import com.lorlator.util.DateRange;
import com.lorlator.util.EKPDate;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

@Deprecated
public class DayCounter
{
    private DayCounter(){}
    
    
    //counts the calendar days, adds one when the end is after the cutoff and subtracts weekends and holidays.
    public static final long countWorkingDays(Connection con, String entityNumber,Date start, Date end)
    {
        long totalDays = countCalendarDays(start, end);
        //an end after the cutoff counts one extra day
        if(isAfterCutoff(end))
            totalDays = totalDays + 1;                       
        return (totalDays - countNonWorkingDays(con,entityNumber,new DateRange<Date>(start, end)));        
    }
    
    //checking if the given date(mostly end date) is after 5pm - defined as the cutoff in the code
    static final private boolean isAfterCutoff(Date end)
    {
        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(end);
        //setting this to 5:00pm
        Calendar comparisonDate = Calendar.getInstance();
        comparisonDate.setTime(end);
        EKPDate.setToStartOfDay(comparisonDate);
        comparisonDate.set(Calendar.HOUR_OF_DAY, 17);
        if(currentDate.after(comparisonDate))
            return true;
        else
            return false;
    }
    
    //counting the days between the start and end date
    static private final long countCalendarDays(Date start, Date end)
    {
        //Converting both dates to the start of the day
        Calendar day1 = Calendar.getInstance();
        day1.setTime(start);
        EKPDate.setToStartOfDay(day1);
        
        Calendar day2 = Calendar.getInstance();
        day2.setTime(end);
        EKPDate.setToStartOfDay(day2);
        return EKPDate.dayDiff(day1.getTime(),day2.getTime())+1;
    }
    
    //A day is Non-working when it is either a weekend or a holiday
    static private final long countNonWorkingDays(Connection con, String entityNo,DateRange<Date> daterange)
    {
        //the java calendar class tells us which days are the weekend, the holiday map gives the holidays
        long nonWorkingDays = 0;
        Map holidays = HolidayLookup.getHolidays(con,entityNo);
        final boolean doNext = EnrollmentSupport.continueScan();        
        Calendar start = Calendar.getInstance();
        start.setTime(daterange.start.orNull());
        EKPDate.setToStartOfDay(start);
        Calendar end = Calendar.getInstance();
        end.setTime(daterange.end.orNull());
        EKPDate.setToStartOfDay(end);

        while(start.compareTo(end) <= 0)
        {
            if((start.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) || 
                    (start.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) || 
                    (holidays.containsKey(new Timestamp(start.getTimeInMillis()))))
                nonWorkingDays++;
            start.add(Calendar.DATE, 1);
            if(!doNext)
                break;
        }                
        return nonWorkingDays;
    }

}
