/*
 * Holder for one schedule item's description, rank, note and list of timestamps. The fields are
 * read and written through static accessors that take the instance first, and each setter returns
 * the value it stored.
 */
package com.lorlator.custom.enrollment;

import java.sql.Timestamp;
import java.util.List;

final class ScheduleDetail {
	private String description;

	/**
	 * The rank defaults to 0 until setRank is called.
	 */
	private int rank;

	private List<Timestamp> dates;

	private String note;

	static String getDescription(ScheduleDetail scheduledetail) {
		return scheduledetail.description;
	}

	static int getRank(ScheduleDetail scheduledetail) {
		return scheduledetail.rank;
	}

	static String getNote(ScheduleDetail scheduledetail) {
		return scheduledetail.note;
	}

	static String setNote(ScheduleDetail scheduledetail, String s) {
		return scheduledetail.note = s;
	}

	static String setDescription(ScheduleDetail scheduledetail, String s) {
		return scheduledetail.description = s;
	}

	static int setRank(ScheduleDetail scheduledetail, int i) {
		return scheduledetail.rank = i;
	}

	/**
	 * The raw List type drops the Timestamp element type, so callers get no compile-time check on
	 * elements.
	 */
	static List getDates(ScheduleDetail scheduledetail) {
		return scheduledetail.dates;
	}

	static List setDates(ScheduleDetail scheduledetail, List list) {
		return scheduledetail.dates = list;
	}

	/**
	 * The ScheduleSource argument is ignored and only gives package code a way to create an
	 * instance.
	 */
	ScheduleDetail(ScheduleSource schedulesource) {
		this();
	}

	private ScheduleDetail() {
	}
}
