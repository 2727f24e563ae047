package com.lorlator.appl;

import com.lorlator.appl.allocation.EnrollmentStatus;
import com.lorlator.util.Range;

import java.sql.Timestamp;
import java.util.TimeZone;

/**
 * An item of a course that learners enroll in (a session, for one): its id and its course's id,
 * its code and title, its enrollment status, its time zone and the dates it runs.
 */
public class CourseItem {

	private final String id;
	private final String courseId;
	private final String code;
	private String title;
	private final EnrollmentStatus status;
	private TimeZone timeZone;
	private Range<Timestamp> dateRange;

	public CourseItem(final String courseId, final String id, final String code, final EnrollmentStatus status) {
		this.courseId = courseId;
		this.id = id;
		this.code = code;
		this.status = status;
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

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public EnrollmentStatus getStatus() {
		return status;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(final TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public Range<Timestamp> getDateRange() {
		return dateRange;
	}

	public void setDateRange(final Range<Timestamp> dateRange) {
		this.dateRange = dateRange;
	}
}
