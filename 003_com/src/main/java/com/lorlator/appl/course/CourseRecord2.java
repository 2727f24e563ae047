/*
 * Holds a course's name and code, a GradeBook built at construction from the start timestamp and
 * count, and an owner attachment, which is the only field that can change afterwards. The start
 * time, count, window, and the allowed, locked and hidden flags are all read from that GradeBook,
 * so this record adds no schedule logic of its own.
 */
package com.lorlator.appl.course;

import com.lorlator.appl.Attachment;

import java.sql.Timestamp;

public class CourseRecord2 
{
	private final String name;
	private final String code;
	private final GradeBook schedule;
	private Attachment owner;
	
	
	public CourseRecord2(
		final String name, 
		final String code, 
		final Timestamp timestamp, 
		final Integer count, 
		Attachment owner) 
	{
		this.name = name;
		this.code = code;
		this.schedule = new GradeBook(timestamp, count);
		this.owner =  owner;
	}
	
	
	/**
	 * Same as the first constructor, but it also passes a window component into the GradeBook.
	 */
	public CourseRecord2(
		final String name, 
		final String code, 
		final Timestamp timestamp, 
		final Integer count, 
		final GradeComponent window, 
		Attachment owner) 
	{
		this.name = name;
		this.code = code;
		this.schedule = new GradeBook(timestamp, count, window);
		this.owner =  owner;
	}


	public String getName() {
		return name;
	}


	public String getCode() {
		return code;
	}


	public Timestamp getStartTime() {
		return schedule.getStartTime();
	}


	public Integer getCount() {
		return schedule.getCount();
	}


	public GradeComponent getWindow() {
		return schedule.getWindow();
	}


	public boolean isAllowed() {
		return schedule.isAllowed();
	}


	public boolean isLocked() {
		return schedule.isLocked();
	}


	public boolean isHidden() {
		return schedule.isHidden();
	}


	public Attachment getOwner() {
		return owner;
	}


	public GradeBook getSchedule() {
		return schedule;
	}


	public void setOwner(Attachment owner) {
		this.owner = owner;
	}

}
