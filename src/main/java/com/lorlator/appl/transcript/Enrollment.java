package com.lorlator.appl.transcript;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.util.DateRange;

import java.sql.Timestamp;

/**
 * A learner's enrollment as an entry of the transcript tree: the learning item and its code, the
 * status, when the learner enrolled, and the start, end and completion dates.
 */
public class Enrollment {

	public final String learningId;
	public final String code;
	/**
	 * Status and enrolledAt are public and can be reassigned; learningId and code are fixed at
	 * construction.
	 */
	public CourseStatus status;
	public Timestamp enrolledAt;
	private Timestamp startDate;
	private Timestamp endDate;
	/**
	 * The completion date is kept apart from the start and end and is never part of getDateRange.
	 */
	private Timestamp completedDate;

	/**
	 * The start, end and completion dates start null until their setters are called.
	 */
	public Enrollment(String learningId, String code, CourseStatus status, Timestamp enrolledAt) {
		this.learningId = learningId;
		this.code = code;
		this.status = status;
		this.enrolledAt = enrolledAt;
	}

	public String getLearningId() {
		return learningId;
	}

	public String getCode() {
		return code;
	}

	public CourseStatus getStatus() {
		return status;
	}

	/** From the start to the end date; either end open where not set. */
	public DateRange<Timestamp> getDateRange() {
		return DateRange.of(startDate, endDate);
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public void setStartDate(Timestamp startDate) {
		this.startDate = startDate;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	public void setEndDate(Timestamp endDate) {
		this.endDate = endDate;
	}

	public Timestamp getCompletedDate() {
		return completedDate;
	}

	public void setCompletedDate(Timestamp completedDate) {
		this.completedDate = completedDate;
	}
}
