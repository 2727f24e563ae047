/*
 * Extracts a schedule entry's name, which sortSchedules uses as its final tie-breaker after date
 * and category.
 */
package com.lorlator.appl.ah.schedule;

import com.google.common.base.Function;
import com.lorlator.appl.calendar.ScheduleEntry;

class ScheduleNameFunction implements Function<ScheduleEntry, String> {

	final ScheduleTableBuilder owner;

	ScheduleNameFunction(ScheduleTableBuilder owner) {
		this.owner = owner;
	}

	@Override
	public String apply(ScheduleEntry entry) {
		return entry.getName();
	}

}
