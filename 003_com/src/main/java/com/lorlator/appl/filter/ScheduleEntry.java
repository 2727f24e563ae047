/*
 * Mutable holder for a scheduled session's details, with public fields and a single getter for the
 * description.
 */
package com.lorlator.appl.filter;

import com.lorlator.appl.course.Schedule;

import java.sql.Timestamp;

public class ScheduleEntry {
	public String title;
	public String description;
	public String location;
	public String instructor;
	public Schedule course;
	public int capacity;
	public Timestamp startTime;

	public String getDescription() {
		return description;
	}
	
}
