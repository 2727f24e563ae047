/*
 * Guava predicate that accepts a schedule event only when its status reports confirmed; a null
 * status throws instead of rejecting the event.
 */
package com.lorlator.appl.af.scheduling;

import com.google.common.base.Predicate;

class ConfirmedEntryPredicate implements Predicate<ScheduleEvent> {
    // Instance Variables
    // ------------------
    final ScheduleBuilder outer;

    // Constructor
    // -----------

    ConfirmedEntryPredicate(ScheduleBuilder outer) {
        this.outer = outer;
    }

    // Public Interface
    // ----------------

    @Override
    public boolean apply(ScheduleEvent booking) {
        return booking.getStatus().isConfirmed();
    }
}
