/*
 * Pairs a schedule event with one of its boundaries, start or end, so each event can yield two
 * sortable points in time, and supplies a Guava ordering over such keys built from three small
 * extractor functions.
 */
package com.lorlator.appl.af.scheduling;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;

import java.sql.Timestamp;

class BookingSortKey {

    // Static Constants
    // ----------------

    // Sorts by time, then by boundary type in reverse order, then by name
    private static final Function<BookingSortKey, Timestamp> TIME_OF = new SortKeyTimestampFunction();
    private static final Function<BookingSortKey, BoundaryType> TYPE_OF = new SortKeyPositionFunction();
    private static final Function<BookingSortKey, String> NAME_OF = new SortKeyNameFunction();
    /**
     * Ordering.allEqual() is a neutral base that each compound step refines: earlier time first,
     * then boundary type in reverse natural order, then event name, with nulls of any field placed
     * last.
     */
    public static final Ordering<? super BookingSortKey> ORDERING = Ordering.allEqual().compound(
            Ordering.natural().nullsLast().onResultOf(TIME_OF)).compound(
            Ordering.natural().reverse().nullsLast().onResultOf(TYPE_OF)).compound(
            Ordering.natural().nullsLast().onResultOf(NAME_OF));

    // Instance Variables
    // ------------------

    private final ScheduleEvent booking;
    private final BoundaryType type;
    private final Timestamp time;

    // Constructor
    // -----------

    public BookingSortKey(ScheduleEvent booking, BoundaryType type) {
        this.booking = booking;
        this.type = type;
        // Any type other than START, including null, takes the event's end time, so such a key
        // sorts as an end boundary.
        this.time = (BoundaryType.START == type) ? booking.getStart() : booking.getEnd();
    }

    // Public Interface
    // ----------------

    public ScheduleEvent getBooking() {
        return booking;
    }

    public BoundaryType getType() {
        return type;
    }

    public Timestamp getTime() {
        return time;
    }

}
