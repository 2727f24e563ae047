package com.lorlator.appl.course;

/**
 * Why a course was assigned to (or a session changed for) a learner, as an assignment record keeps it.
 */
public enum AssignmentStatus {
	/** The learner chose it. */
	USER,
	/** An administrator set it up. */
	ADMINISTRATOR_SETUP,
	/** The learner's manager assigned it. */
	MANAGER_ASSIGNED,
	/** A program the course belongs to changed. */
	PROGRAM_UPDATE,
	/** A certification expired and the learner is enrolled again. */
	CERT_EXPIRE_REENROLL,
	/** The learner moves to another session of the course. */
	SESSION_TRANSFER
}
