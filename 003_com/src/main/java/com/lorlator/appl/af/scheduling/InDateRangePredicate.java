/*
 * Guava predicate over map entries from schedule keys to events. It accepts an entry only when its
 * key is in the given set and both bound checks pass: the range start is checked against the event
 * end, and the range end against the event start.
 */
package com.lorlator.appl.af.scheduling;

import com.google.common.base.Predicate;
import com.lorlator.util.Range;

import java.util.Calendar;
import java.util.Map;
import java.util.Set;

class InDateRangePredicate implements Predicate<Map.Entry<ScheduleKey, ScheduleEvent>> {
    // Instance Variables
    // ------------------
    final ScheduleBuilder outer;
    final Set keys;
    final Range range;

    // Constructor
    // -----------

    InDateRangePredicate(ScheduleBuilder outer, Set keys, Range range) {
        this.outer = outer;
        this.keys = keys;
        this.range = range;
    }

    // Public Interface
    // ----------------

    @Override
    public boolean apply(Map.Entry<ScheduleKey, ScheduleEvent> booking) {
        // Compare Values
        boolean isKey = keys.contains(booking.getKey());
        // All three conditions are computed before they are combined, so the range bounds are read
        // and cast to Calendar for every entry, even one whose key is not in the set.
        boolean validStart = !((Calendar) range.start.get()).after(booking.getValue().getEnd());
        boolean validEnd = !((Calendar) range.end.get()).before(booking.getValue().getStart());

        // Done
        return isKey && validStart && validEnd;
    }

}
