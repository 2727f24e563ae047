package com.lorlator.appl.manager;

/**
 * The enrollment records of one learning module of a learner, within the program they belong to:
 * the module's learning id, the program and session it was enrolled through, its parent and its
 * name.
 */
public class EnrollmentRecordGroup {

	private final String learningId;
	private final String programId;
	private final String sessionId;
	private final String parentId;
	private final String name;

	/**
	 * Every field is set once and never checked. Any of the ids or the name may be null.
	 */
	public EnrollmentRecordGroup(String learningId, String programId, String sessionId, String parentId, String name) {
		this.learningId = learningId;
		this.programId = programId;
		this.sessionId = sessionId;
		this.parentId = parentId;
		this.name = name;
	}

	public String getLearningId() {
		return learningId;
	}

	public String getProgramId() {
		return programId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getParentId() {
		return parentId;
	}

	public String getName() {
		return name;
	}
}
