/*
 * Guava predicate that accepts a day schedule only when its entry count is above zero, so
 * filtering with it drops days that have no entries.
 */
package com.lorlator.appl.af.scheduling;

import com.google.common.base.Predicate;

class HasEntriesPredicate implements Predicate<DaySchedule> {
    // Instance Variables
    // ------------------
    final ScheduleBuilder outer;

    // Constructor
    // -----------

    HasEntriesPredicate(ScheduleBuilder outer) {
        this.outer = outer;
    }

    // Public Interface
    // ----------------

    @Override
    public boolean apply(DaySchedule schedule) {
        return schedule.getEntryCount() > 0;
    }

}
