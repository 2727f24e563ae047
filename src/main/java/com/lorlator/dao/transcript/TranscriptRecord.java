package com.lorlator.dao.transcript;

/** A learner's transcript of a course: its status and the status that passes it. */
public class TranscriptRecord {
	private final String courseId;
	private final Integer status;
	private final Integer passStatus;

	public TranscriptRecord(String courseId, Integer status, Integer passStatus) {
		this.courseId = courseId;
		this.status = status;
		this.passStatus = passStatus;
	}

	public String getCourseId() {
		return courseId;
	}

	public Integer getStatus() {
		return status;
	}

	public Integer getPassStatus() {
		return passStatus;
	}
}
