/*
 * A Guava Function that turns a CourseInfo into a reminder CourseEntry holding only the course id
 * and title.
 */
package com.lorlator.dao.competency;

import com.google.common.base.Function;
import com.lorlator.core.dbtasks.CourseInfo;
import com.lorlator.reminder.mail.CourseEntry;

/**
 * A course as a reminder lists it.
 */
public class CourseEntryMapper implements Function<CourseInfo, CourseEntry> {

	@Override
	public CourseEntry apply(CourseInfo course) {
		return new CourseEntry(course.getCourseId(), course.getTitle());
	}
}
