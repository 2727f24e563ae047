/*
 * Extracts a schedule entry's category so that an Ordering can sort by it, as sortSchedules in
 * ScheduleTableBuilder does.
 */
package com.lorlator.appl.ah.schedule;

import com.google.common.base.Function;
import com.lorlator.appl.calendar.ScheduleCategory;
import com.lorlator.appl.calendar.ScheduleEntry;

class ScheduleCategoryFunction implements Function<ScheduleEntry, ScheduleCategory> {

	final ScheduleTableBuilder owner;

	ScheduleCategoryFunction(ScheduleTableBuilder owner) {
		this.owner = owner;
	}

	@Override
	public ScheduleCategory apply(ScheduleEntry entry) {
		return entry.getCategory();
	}
}
