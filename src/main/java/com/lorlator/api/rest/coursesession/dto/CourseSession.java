/*
 * Holds one course session as the search service reads it from a row; every field is final, set
 * once in the constructor and only read back through the getters.
 */
package com.lorlator.api.rest.coursesession.dto;

import java.sql.Timestamp;

/**
 * A session of a course as the course session search answers it.
 */
public class CourseSession {

	private final String id;
	private final String courseId;
	private final String code;
	private final String name;
	private final String courseTitle;
	/**
	 * Null where the session has no start date; the search keeps such sessions among the not yet
	 * started ones.
	 */
	private final Timestamp startDate;
	private final String location;
	private final String timezone;
	private final String language;

	/**
	 * The arguments follow the column order of the search's select list: session id, course id,
	 * code, name, course title, start date, location, time zone, language.
	 */
	public CourseSession(String id, String courseId, String code, String name, String courseTitle, Timestamp startDate,
			String location, String timezone, String language) {
		this.id = id;
		this.courseId = courseId;
		this.code = code;
		this.name = name;
		this.courseTitle = courseTitle;
		this.startDate = startDate;
		this.location = location;
		this.timezone = timezone;
		this.language = language;
	}

	public String getId() {
		return id;
	}

	public String getCourseId() {
		return courseId;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public String getLocation() {
		return location;
	}

	public String getTimezone() {
		return timezone;
	}

	public String getLanguage() {
		return language;
	}
}
