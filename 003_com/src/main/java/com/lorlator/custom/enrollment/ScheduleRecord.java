/*
 * Holder for a schedule group: position, title, count, a timestamp list and a list of course
 * entries. Static accessors take the instance as their first argument and return the value read or
 * stored. The count is set on its own and is not derived from the size of the entry list.
 */
package com.lorlator.custom.enrollment;

import java.sql.Timestamp;
import java.util.List;

final class ScheduleRecord {
	private int position;

	private String title;

	private List<Timestamp> dates;

	private int count;

	/**
	 * Holds the CourseEntry items, but the setter takes a raw List, so its elements are not
	 * type-checked.
	 */
	private List<CourseEntry> entries;

	static int getPosition(ScheduleRecord schedulerecord) {
		return schedulerecord.position;
	}

	static String getTitle(ScheduleRecord schedulerecord) {
		return schedulerecord.title;
	}

	static List getEntries(ScheduleRecord schedulerecord) {
		return schedulerecord.entries;
	}

	static int getCount(ScheduleRecord schedulerecord) {
		return schedulerecord.count;
	}

	static int setPosition(ScheduleRecord schedulerecord, int i) {
		return schedulerecord.position = i;
	}

	static List getDates(ScheduleRecord schedulerecord) {
		return schedulerecord.dates;
	}

	static List setDates(ScheduleRecord schedulerecord, List list) {
		return schedulerecord.dates = list;
	}

	static String setTitle(ScheduleRecord schedulerecord, String s) {
		return schedulerecord.title = s;
	}

	/**
	 * The Accessor argument is ignored, and the constructor delegates to the private no-argument
	 * one, leaving every field at its default.
	 */
	ScheduleRecord(Accessor accessor) {
		this();
	}

	static int setCount(ScheduleRecord schedulerecord, int i) {
		return schedulerecord.count = i;
	}

	static List setEntries(ScheduleRecord schedulerecord, List list) {
		return schedulerecord.entries = list;
	}

	private ScheduleRecord() {
	}
}
