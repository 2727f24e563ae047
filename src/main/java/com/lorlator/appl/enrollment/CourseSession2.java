package com.lorlator.appl.enrollment;

import com.lorlator.appl.allocation.PromptMode;

/**
 * A session of a course: its name and the kind of session it is.
 */
public interface CourseSession2 {

	String getName();

	/**
	 * The kind of session, as a PromptMode.
	 */
	PromptMode getSessionType();
}
