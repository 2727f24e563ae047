/*
 * Carries one row of report data as public final fields set once in the constructor, so a row can
 * be read but its fields cannot be reassigned after creation. A separate static key is held per
 * class, read and replaced through static accessors, and is tied to no row.
 */
package com.lorlator.newreports.generators.dao.r107;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.util.ChoiceItem;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.TimeZone;

public final class R107Row {
	
   	/**
   	 * Stores each argument as given, with no null checks or copies, so a row refers to the same
   	 * Timestamp, BigDecimal and other objects that the caller passed in.
   	 */
   	public R107Row(
            final UserName owner, 
            final String reportName,
            final ChoiceItem formatter,
            final Module context,
            final CourseStatus session,
            final Timestamp startDate,
            final Timestamp endDate,
            final String currency,
            final BigDecimal amount,
            final String label,
            final int count,
            final String region,
            final TimeZone timeZone
            )
    {
        this.owner = owner;
        this.reportName = reportName;
        this.formatter = formatter;
        this.context = context;
        this.session = session;
        this.startDate = startDate;
        this.endDate = endDate;
        this.currency = currency;
        this.amount = amount;
        this.label = label;
        this.count = count;
        this.region = region;
        this.timeZone = timeZone;
        }    	

	private static String key;

	static {
		// key has no initializer, so it is still null when this block runs; the test is false and
		// key stays null until setKey is called.
		if (getKey() != null) {
			setKey("ftHTkc");
		}
	}


	public static void setKey(String key) {
		R107Row.key = key;
	}


	public static String getKey() {
		return key;
	}


	public final UserName owner;
    public final String reportName;
    public final ChoiceItem formatter;    
    public final Module context;    
    public final CourseStatus session;
    public final String currency;
    public final String label;
    public final int count;
    public final String region;
    public final Timestamp startDate;
    public final Timestamp endDate;
    public final BigDecimal amount;
    public final TimeZone timeZone;

}
