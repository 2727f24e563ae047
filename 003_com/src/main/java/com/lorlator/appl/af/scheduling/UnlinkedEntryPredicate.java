/*
 * Guava predicate that reports whether a schedule event lacks a link to a known course. Events of
 * the four listed types are cast to training bookings and checked against a course map. Events of
 * any other type are always reported as unlinked.
 */
package com.lorlator.appl.af.scheduling;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

class UnlinkedEntryPredicate implements Predicate<ScheduleEvent> {
    // Instance Variables
    // ------------------
    final ScheduleBuilder outer;
    final Map valueMap;
    Set<EntryType> types;

    // Constructor
    // -----------

    UnlinkedEntryPredicate(ScheduleBuilder outer, Map valueMap) {
        this.outer = outer;
        this.valueMap = valueMap;
        // Every listed type must be carried by a TrainingBooking instance, or the cast in apply
        // throws ClassCastException.
        this.types = Sets.immutableEnumSet(EntryType.ENROLLED_COURSE, EntryType.FACILITY_BOOKING,
                EntryType.TEACHING_SCHEDULE, EntryType.TRAINING_RESOURCE_BOOKING);
    }

    // Public Interface
    // ----------------

    @Override
    public boolean apply(ScheduleEvent booking) {
        // Starting at true means any event outside the listed types is accepted as unlinked.
        boolean unlinked = true;

        // Only bookings of the listed types are checked
        if (types.contains(booking.getType())) {
            // Get Entry
            TrainingBooking entry = (TrainingBooking) booking;

            // A null or empty course code decides before the map lookup; otherwise the course id
            // decides. For example, a booking with a code whose id is a map key gives false, and
            // one whose id is absent gives true.
            if (Strings.isNullOrEmpty(entry.getCourseCode())) {
                // No code
                unlinked = true;
            } else if (valueMap.containsKey(entry.getCourseId())) {
                // Known course
                unlinked = false;
            } else {
                // Unknown course
                unlinked = true;
            }
        }

        // Return State
        return unlinked;
    }

}
