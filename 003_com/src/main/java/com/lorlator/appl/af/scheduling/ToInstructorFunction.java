/*
 * Guava function that reduces a training booking to an enrollment key built from its course id and
 * class id, so bookings can be handled by that id pair.
 */
package com.lorlator.appl.af.scheduling;

import com.google.common.base.Function;
import com.lorlator.tx.instructor.EnrollmentKey;

class ToInstructorFunction implements Function<TrainingBooking, EnrollmentKey> {
    // Instance Variables
    // ------------------
    final ScheduleBuilder outer;

    // Constructor
    // -----------

    ToInstructorFunction(ScheduleBuilder outer) {
        this.outer = outer;
    }

    // Public Interface
    // ----------------

    @Override
    public EnrollmentKey apply(TrainingBooking booking) {
        return new EnrollmentKey(booking.getCourseId(), booking.getClassId());
    }

}
