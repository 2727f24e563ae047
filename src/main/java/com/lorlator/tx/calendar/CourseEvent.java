package com.lorlator.tx.calendar;

import com.lorlator.appl.allocation.Module;

import java.sql.Timestamp;

/**
 * A course session as the calendar lists it, under one of the catalogs that hold its course.
 */
public class CourseEvent {

	public String courseEventId;
	public String learningId;
	public String title;
	/**
	 * A session whose course sits in several catalogs gives one event per catalog, told apart by
	 * this id.
	 */
	public String catalogId;
	public Timestamp startDate;
	public Timestamp endDate;
	public Timestamp enrollStartDate;
	public Timestamp enrollEndDate;
	public int seatsLimit;
	public int registeredUserCount;
	public Module learningType;
	public String location;
}
