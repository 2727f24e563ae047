package com.lorlator.appl.course;

import java.sql.Timestamp;

/**
 * A revision of a course's content: its number within the course, its key, the content
 * organization and lesson it launches, the status code of its transcript entries, and the dates
 * it was revised and approved.
 */
public class CourseRevision {

	private int revisionId;
	private String courseId;
	private String revisionKey;
	private String organizationId;
	private String lessonId;
	private String launcherType;
	private String statusCode;
	private Timestamp revisionDate;
	private Timestamp approvalDate;

	public int getRevisionId() {
		return revisionId;
	}

	public void setRevisionId(int revisionId) {
		this.revisionId = revisionId;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getRevisionKey() {
		return revisionKey;
	}

	public void setRevisionKey(String revisionKey) {
		this.revisionKey = revisionKey;
	}

	public String getOrganizationId() {
		return organizationId;
	}

	public void setOrganizationId(String organizationId) {
		this.organizationId = organizationId;
	}

	public String getLessonId() {
		return lessonId;
	}

	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}

	public String getLauncherType() {
		return launcherType;
	}

	public void setLauncherType(String launcherType) {
		this.launcherType = launcherType;
	}

	public String getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}

	public Timestamp getRevisionDate() {
		return revisionDate;
	}

	public void setRevisionDate(Timestamp revisionDate) {
		this.revisionDate = revisionDate;
	}

	public Timestamp getApprovalDate() {
		return approvalDate;
	}

	public void setApprovalDate(Timestamp approvalDate) {
		this.approvalDate = approvalDate;
	}
}
