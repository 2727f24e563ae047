package com.lorlator.appl.course;

import com.lorlator.appl.enrollment.AssessmentItem;

/**
 * A course held in sessions: each session is found by its id.
 */
public interface ScheduledCourse {

	/**
	 * What an unknown session id gives is left to the implementation.
	 */
	AssessmentItem getSession(String sessionId);
}
