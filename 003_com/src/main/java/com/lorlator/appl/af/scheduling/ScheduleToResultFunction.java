/*
 * Guava function that converts a day schedule to JSON by delegating to the schedule's own
 * toResult, with no label or visibility rewriting of the kind ScheduleReportTranslator does.
 */
package com.lorlator.appl.af.scheduling;

import com.google.common.base.Function;
import com.lorlator.json.JsonValue;

class ScheduleToResultFunction implements Function<DaySchedule, JsonValue> {
    // Instance Variables
    // ------------------
    final ScheduleBuilder outer;

    // Constructor
    // -----------

    ScheduleToResultFunction(ScheduleBuilder outer) {
        this.outer = outer;
    }

    // Public Interface
    // ----------------

    @Override
    public JsonValue apply(DaySchedule schedule) {
        return schedule.toResult();
    }

}
