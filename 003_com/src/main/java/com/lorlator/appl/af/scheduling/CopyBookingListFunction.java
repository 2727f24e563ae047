/*
 * Guava function that copies a list of placeholder events into a new ArrayList typed as schedule
 * events. Only the list is new: the events in it are the same objects, and callers may change the
 * list without touching the input.
 */
package com.lorlator.appl.af.scheduling;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.List;

class CopyBookingListFunction implements Function<List<PlaceholderEvent>, List<ScheduleEvent>> {
    // Instance Variables
    // ------------------
    final BookingSource outer;

    // Constructor
    // -----------

    CopyBookingListFunction(BookingSource outer) {
        this.outer = outer;
    }

    // Public Interface
    // ----------------

    @Override
    public List<ScheduleEvent> apply(List<PlaceholderEvent> bookings) {
        // Do copy
        return Lists.newArrayList(bookings);
    }
}
