/*
 * Holds the values of one row as public final fields, each set once by the constructor, plus one
 * int array that the class shares across all rows and exposes through static accessors.
 */
package com.lorlator.newreports.generators.dao.r107;

import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.util.TitleArgs;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.TimeZone;

public final class R107Row {
    public final UserName userName;
    public final String title;
    public final TitleArgs context;
    public final NavItem session;
    public final CourseStatus course;
    public final Timestamp startTime;
    public final Timestamp endTime;
    public final String description;
    public final BigDecimal amount;
    public final String reference;
    public final int count;
    public final String comment;
    public final TimeZone timeZone;

    /**
     * One array for the whole class rather than per row; the static block gives it three zeroed
     * slots when the class loads.
     */
    private static int[] counters;

    static {

        // Initialize us some counters
        if (getCounters() == null) {
            setCounters(new int[3]);
        }
    } // STATIC INIT

    /**
     * Assigns each argument to its field as given, with no null checks or copies, so the row
     * shares its Timestamp objects with the caller.
     */
    public R107Row(final UserName userName, final String title, final TitleArgs context,
            final NavItem session, final CourseStatus course, final Timestamp startTime,
            final Timestamp endTime, final String description, final BigDecimal amount,
            final String reference, final int count, final String comment, final TimeZone timeZone) {

        this.userName = userName;
        this.title = title;
        this.context = context;
        this.session = session;
        this.course = course;
        this.startTime = startTime;
        this.endTime = endTime;
        this.description = description;
        this.amount = amount;
        this.reference = reference;
        this.count = count;
        this.comment = comment;
        this.timeZone = timeZone;
    } // CTOR

    public static void setCounters(final int[] counters) {
        // Keeps the caller's array itself, so later writes through either reference show up in
        // getCounters.
        R107Row.counters = counters;
    }

    public static int[] getCounters() {
        return counters;
    }

}
