/*
 * Extracts the start of a schedule entry's period, which gives sortSchedules its primary sort key.
 */
package com.lorlator.appl.ah.schedule;

import com.google.common.base.Function;
import com.lorlator.appl.calendar.ScheduleEntry;

import java.util.Calendar;

class ScheduleDateFunction implements Function<ScheduleEntry, Calendar> {

	final ScheduleTableBuilder owner;

	ScheduleDateFunction(ScheduleTableBuilder owner) {
		this.owner = owner;
	}

	@Override
	public Calendar apply(ScheduleEntry entry) {
		// The cast requires the period's first element to be a Calendar.
		return (Calendar) entry.getPeriod().first;
	}
}
