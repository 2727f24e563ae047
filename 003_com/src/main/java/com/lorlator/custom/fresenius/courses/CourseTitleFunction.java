/*
 * Guava Function that maps a course status to its course's title, read straight from the course
 * object the status already holds.
 */
package com.lorlator.custom.fresenius.courses;

import com.google.common.base.Function;
import com.lorlator.appl.allocation.CourseStatus;

class CourseTitleFunction implements Function<CourseStatus, String> {
		final CourseCatalog			catalog;
		CourseTitleFunction(CourseCatalog catalog){
			this.catalog = catalog;
		}
		@Override
		public String apply(CourseStatus status) {
			return status.course.getTitle();
		}
	}
