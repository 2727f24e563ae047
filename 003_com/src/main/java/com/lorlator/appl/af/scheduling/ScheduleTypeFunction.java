/*
 * Supplies an entry's ContentKind so that sortScheduleItems can break start-time ties by kind.
 */
package com.lorlator.appl.af.scheduling;

import com.google.common.base.Function;
import com.lorlator.appl.calendar.ContentKind;
import com.lorlator.appl.calendar.ScheduleEntry;

class ScheduleTypeFunction implements Function<ScheduleEntry, ContentKind> {
    @Override
    public ContentKind apply(final ScheduleEntry item) {
        return item.getKind();
    }
}
