/*
 * Guava function that maps a course section to its subject code through the getter.
 */
package com.lorlator.appl.enrollment;

import com.google.common.base.Function;

final class SubjectCodeFunction implements Function<CourseSection,String> {
	public String apply(CourseSection section) {
		return section.getSubjectCode();
	}
}
