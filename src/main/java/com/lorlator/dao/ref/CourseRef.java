package com.lorlator.dao.ref;

import com.lorlator.appl.allocation.Module;

/**
 * A reference to a course: its code and its module.
 */
public interface CourseRef extends ItemRef {

	/**
	 * The course's code, kept apart from getCode inherited from ItemRef.
	 */
	String getCourseCode();

	Module getModule();
}
