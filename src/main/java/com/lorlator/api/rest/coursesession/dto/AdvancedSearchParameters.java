package com.lorlator.api.rest.coursesession.dto;

import java.util.Date;
import java.util.List;

/**
 * The body of an advanced course session search: the search parameters, and the learning types,
 * start dates, location and time zones the sessions must have.
 */
public class AdvancedSearchParameters extends SearchParameters {

	/** Codes of the learning types of the sessions' courses. */
	private List<String> learningType;

	/**
	 * Inclusive bound: a session starting exactly at this moment is kept by the search.
	 */
	private Date startDateAfter;

	/**
	 * Inclusive bound as well; a null leaves the start date unbounded on that side.
	 */
	private Date startDateBefore;

	/**
	 * Matched whole against the session's location, not as a part of it; null sets no condition.
	 */
	private String location;

	/** Time zone ids of the sessions. */
	private List<String> timezone;

	public List<String> getLearningType() {
		return learningType;
	}

	public void setLearningType(List<String> learningType) {
		this.learningType = learningType;
	}

	public Date getStartDateAfter() {
		return startDateAfter;
	}

	public void setStartDateAfter(Date startDateAfter) {
		this.startDateAfter = startDateAfter;
	}

	public Date getStartDateBefore() {
		return startDateBefore;
	}

	public void setStartDateBefore(Date startDateBefore) {
		this.startDateBefore = startDateBefore;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public List<String> getTimezone() {
		return timezone;
	}

	public void setTimezone(List<String> timezone) {
		this.timezone = timezone;
	}
}
