/*
 * Guava function that turns a resource into its code string, so a collection of resources can be
 * transformed into their titles; the resource must be non-null.
 */
package com.lorlator.appl.af.scheduling;

import com.google.common.base.Function;
import com.lorlator.appl.af.resource.Resource2;

class EntryTitleFunction implements Function<Resource2, String> {
    // Instance Variables
    // ------------------
    final ScheduleBuilder outer;

    // Constructor
    // -----------

    EntryTitleFunction(ScheduleBuilder outer) {
        this.outer = outer;
    }

    // Public Interface
    // ----------------

    @Override
    public String apply(Resource2 resource) {
        return resource.getCode();
    }

}
