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
	SESSION_TRANSFER,
	/** An approver approved the pending enrollment. */
	APPROVAL,
	/** The modules of a program are enrolled automatically. */
	AUTO_ENROLL,
	/** A group of learners is enrolled at once; sessions open by invitation take them. */
	GROUP_ENROLL,
	/** A waitlisted learner takes a seat that came free. */
	WAITLIST_UPGRADE;

	/**
	 * The checks an enrollment into a program's module passes: the module's session must take
	 * enrollments where a session is required; the prerequisites, unless the modules are enrolled
	 * automatically under settings that skip them or an approval already let the learner in.
	 */
	public java.util.List<ValidationStage> getModuleValidationStages(CourseModule2 enrollment, CourseModule2 parent, boolean sessionRequired,
			com.lorlator.core.ContextManager context) {
		// Stages run in the order added: availability first, then prerequisites.
		java.util.List<ValidationStage> stages = new java.util.ArrayList<ValidationStage>();
		if (sessionRequired) {
			stages.add(ValidationStage.MODULE_ENROLLMENT_AVAILABILITY);
		}
		// An approval or a waitlist upgrade already let the learner in, so prerequisites are not
		// checked again.
		if (this != APPROVAL && this != WAITLIST_UPGRADE) {
			stages.add(ValidationStage.PREREQUISITES);
		}
		// The list can be empty when no session is needed and the status is APPROVAL or
		// WAITLIST_UPGRADE.
		return stages;
	}
}
