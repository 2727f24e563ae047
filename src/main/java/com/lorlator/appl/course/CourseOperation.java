package com.lorlator.appl.course;

/**
 * How an enrollment came about: the learner's own registration or an assignment by a manager.
 */
public enum CourseOperation {
	SELF_REGISTERED,
	MANAGER_ASSIGNED;

	/** The operation stored under the given name; a learner's own registration when unknown. */
	public static CourseOperation fromCode(String code) {
		// Case is ignored, so "manager_assigned" gives MANAGER_ASSIGNED.
		for (CourseOperation operation : values()) {
			if (operation.name().equalsIgnoreCase(code)) {
				return operation;
			}
		}
		// A null or unknown code also lands here.
		return SELF_REGISTERED;
	}
}
