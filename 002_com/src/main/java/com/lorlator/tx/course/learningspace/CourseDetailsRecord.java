/*
 * Holds five display values for a course: title, summary, status and location as strings, and a
 * navigation category. It can be filled either by copying them from a transcript entry in one step
 * or by starting empty and using the setters.
 */
package com.lorlator.tx.course.learningspace;

import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.transcript.TranscriptEntry3;

public class CourseDetailsRecord {
	
	private String title;
	private String summary;
	private String status;
	private String location;
	private NavItem category;
	
	/**
	 * Leaves every field null until the setters assign values.
	 */
	public CourseDetailsRecord () {
		
	}
	
	/**
	 * Copies the five values once, so later changes to the entry do not reach this record. A null
	 * entry fails with a NullPointerException on the first getter call.
	 */
	public CourseDetailsRecord(TranscriptEntry3 transcriptEntry) {
		super();
		this.title = transcriptEntry.getTitle();
		this.summary = transcriptEntry.getSummary();
		this.status = transcriptEntry.getStatus();
		this.location = transcriptEntry.getLocation();
		this.category = transcriptEntry.getCategory();
	}

	// Getters and Setters
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public NavItem getCategory() {
		return category;
	}

	public void setCategory(NavItem category) {
		this.category = category;
	}
}
