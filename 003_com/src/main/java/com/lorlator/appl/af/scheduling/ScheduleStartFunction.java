/*
 * Supplies the first element of an entry's period as the start time that sortScheduleItems
 * compares first.
 */
package com.lorlator.appl.af.scheduling;

import com.google.common.base.Function;
import com.lorlator.appl.calendar.ScheduleEntry;

import java.util.Calendar;

class ScheduleStartFunction implements Function<ScheduleEntry, Calendar> {
    @Override
    public Calendar apply(final ScheduleEntry item) {
        return item.getPeriod().first;
    }
}
