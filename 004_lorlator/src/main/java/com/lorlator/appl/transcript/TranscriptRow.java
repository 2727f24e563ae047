/*
 * Mutable holder for the fields of one transcript line. The constructor sets all of them at once,
 * and each can later be read or replaced on its own through its getter and setter. No validation
 * or derived values are involved, so any field may hold null.
 */
package com.lorlator.appl.transcript;

import com.lorlator.appl.SessionTypes;
import com.lorlator.appl.course.CourseStatus;

public class TranscriptRow {
	/**
	 * Filled from the constructor's sourceRecordId argument.
	 */
	private String sourceId;
	private String termCode;
	private String sectionCode;
	private CourseStatus status;
	private String gradeCode;
	/**
	 * Uses SessionTypes.Mode, the same type that TranscriptSelector compares record statuses
	 * against.
	 */
	private SessionTypes.Mode recordType;
	private String courseTitle;
	private String department;
	private String courseNumber;
	/**
	 * Credit hours are kept as text exactly as given, not as a number.
	 */
	private String creditHours;

	/**
	 * Arguments are stored in the order given, with no checks or conversions.
	 */
	public TranscriptRow(
			String sourceRecordId,
			String termCode,
			String sectionCode,
			CourseStatus status,
			String gradeCode,
			SessionTypes.Mode recordType,
			String courseTitle,
			String department,
			String courseNumber,
			String creditHours) {
		this.sourceId = sourceRecordId;
		this.termCode = termCode;
		this.sectionCode = sectionCode;
		this.status = status;
		this.gradeCode = gradeCode;
		this.recordType = recordType;
		this.courseTitle = courseTitle;
		this.department = department;
		this.courseNumber = courseNumber;
		this.creditHours = creditHours;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public String getTermCode() {
		return termCode;
	}

	public void setTermCode(String termCode) {
		this.termCode = termCode;
	}

	public String getSectionCode() {
		return sectionCode;
	}

	public void setSectionCode(String sectionCode) {
		this.sectionCode = sectionCode;
	}

	public CourseStatus getStatus() {
		return status;
	}

	public void setStatus(CourseStatus status) {
		this.status = status;
	}

	public String getGradeCode() {
		return gradeCode;
	}

	public void setGradeCode(String gradeCode) {
		this.gradeCode = gradeCode;
	}

	public SessionTypes.Mode getRecordType() {
		return recordType;
	}

	public void setRecordType(SessionTypes.Mode recordType) {
		this.recordType = recordType;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getCourseNumber() {
		return courseNumber;
	}

	public void setCourseNumber(String courseNumber) {
		this.courseNumber = courseNumber;
	}

	public String getCreditHours() {
		return creditHours;
	}

	public void setCreditHours(String creditHours) {
		this.creditHours = creditHours;
	}
}
