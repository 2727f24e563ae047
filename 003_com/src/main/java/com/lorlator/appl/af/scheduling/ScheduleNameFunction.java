/*
 * Supplies a schedule entry's title as the last sort key in sortScheduleItems.
 */
package com.lorlator.appl.af.scheduling;

import com.google.common.base.Function;
import com.lorlator.appl.calendar.ScheduleEntry;

class ScheduleNameFunction implements Function<ScheduleEntry, String> {
    @Override
    public String apply(final ScheduleEntry item) {
        return item.getTitle();
    }
}
