package com.lorlator.api.rest.course.dto;

/**
 * The body of a request to enroll: the session chosen, and for an enrollment through a program
 * the training record of the program, the program and its session, the course, and the reason
 * the learner gives.
 */
public class EnrollRequestBody {

	/**
	 * The session to enroll in; the program fields stay unset for an enrollment made outside a
	 * program.
	 */
	private String sessionId;
	private String parentTrainingRecordId;
	private String programId;
	/**
	 * Paired with programId: the session of that program the learner is enrolled through.
	 */
	private String programSessionId;
	private String courseId;
	/**
	 * Free text from the learner; nothing here limits its length or content.
	 */
	private String justification;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getParentTrainingRecordId() {
		return parentTrainingRecordId;
	}

	public void setParentTrainingRecordId(String parentTrainingRecordId) {
		this.parentTrainingRecordId = parentTrainingRecordId;
	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getProgramSessionId() {
		return programSessionId;
	}

	public void setProgramSessionId(String programSessionId) {
		this.programSessionId = programSessionId;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getJustification() {
		return justification;
	}

	public void setJustification(String justification) {
		this.justification = justification;
	}
}
