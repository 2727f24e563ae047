package com.lorlator.api.rest.course.service;

/**
 * The parts of a session that a caller asks CoursesService.getSessionDto for beside the session's details.
 */
public enum CourseAction2 {
	/** The class meetings of the session. */
	CLASS_SCHEDULE,
	/** Whether the learner can enroll: the learner's sessions whose schedule conflicts with it. */
	ENROLLMENT_AVAILABILITY
}
