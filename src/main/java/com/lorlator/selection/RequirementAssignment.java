package com.lorlator.selection;

import java.sql.Date;

/**
 * A requirement of a user's job profile: a module that counts for a competency, whether the user
 * has met it, the status of the user's enrollment in the module (its code, -1 without one) and the
 * date of that status (of meeting it, where met).
 */
public class RequirementAssignment {

	private final String competencyId;
	private final String moduleId;
	private final boolean completed;
	/**
	 * This is kept as given. A value of -1 stands for no enrollment, so check for it before
	 * reading the value as a status.
	 */
	private final int statusCode;
	private final Date statusDate;

	/**
	 * Every field is final: to change an assignment, build a new one.
	 */
	public RequirementAssignment(String competencyId, String moduleId, boolean completed, int statusCode, Date statusDate) {
		this.competencyId = competencyId;
		this.moduleId = moduleId;
		this.completed = completed;
		this.statusCode = statusCode;
		this.statusDate = statusDate;
	}

	public String getCompetencyId() {
		return competencyId;
	}

	public String getModuleId() {
		return moduleId;
	}

	public boolean isCompleted() {
		return completed;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public Date getStatusDate() {
		return statusDate;
	}
}
