package com.lorlator.core;

import com.lorlator.appl.course.CourseProvider;

public interface CourseSource {

	/**
	 * 
	 * @return The course associated with the object implementing this interface.
	 */
	CourseProvider getCourse();
	
}
