/*
 * Guava predicate that accepts a training booking only when it is not cancelled, so filtering a
 * booking collection with it drops cancelled entries.
 */
package com.lorlator.appl.af.scheduling;

import com.google.common.base.Predicate;

class ActiveCourseEntryPredicate implements Predicate<TrainingBooking> {
    // Instance Variables
    // ------------------
    final ScheduleBuilder outer;

    // Constructor
    // -----------

    ActiveCourseEntryPredicate(ScheduleBuilder outer) {
        this.outer = outer;
    }

    // Public Interface
    // ----------------

    @Override
    public boolean apply(TrainingBooking booking) {
        return !booking.isCancelled();
    }

}
