/*
 * Guava function that maps a facility to its name, so a collection of facilities can be
 * transformed into display strings; a null facility throws.
 */
package com.lorlator.appl.af.scheduling;

import com.google.common.base.Function;
import com.lorlator.appl.facility.Facility;

class ResourceNameFunction implements Function<Facility, String> {
    // Instance Variables
    // ------------------
    final ScheduleBuilder outer;

    // Constructor
    // -----------

    ResourceNameFunction(ScheduleBuilder outer) {
        this.outer = outer;
    }

    // Public Interface
    // ----------------

    @Override
    public String apply(Facility resource) {
        return resource.getName();
    }

}
