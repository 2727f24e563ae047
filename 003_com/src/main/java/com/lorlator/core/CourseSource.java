package com.lorlator.core;

import com.lorlator.appl.course.Course3;

public interface CourseSource {

	/**
	 * 
	 * @return The course associated with the object implementing this interface.
	 */
	Course3 getCourse();
	
}
