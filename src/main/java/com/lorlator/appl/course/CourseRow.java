package com.lorlator.appl.course;

import com.lorlator.appl.user.name.UserName;

import java.sql.Timestamp;

/**
 * A course offering as listed: the course's code, level and id, the offering's code and date, when
 * it was last changed and the name of the user who created it.
 */
public class CourseRow {

	private final String courseCode;
	private final int level;
	private final String courseId;
	private final String offeringDate;
	private final Timestamp modifiedTimestamp;
	/**
	 * Offering code and creator name aren't constructor arguments and stay null until their
	 * setters run; the other fields are fixed at construction.
	 */
	private String offeringCode;
	private UserName creatorName;

	public CourseRow(String courseCode, int level, String courseId, String offeringDate, Timestamp modifiedTimestamp) {
		this.courseCode = courseCode;
		this.level = level;
		this.courseId = courseId;
		this.offeringDate = offeringDate;
		this.modifiedTimestamp = modifiedTimestamp;
	}

	public void setOfferingCode(String offeringCode) {
		this.offeringCode = offeringCode;
	}

	public void setCreatorName(UserName creatorName) {
		this.creatorName = creatorName;
	}
}
