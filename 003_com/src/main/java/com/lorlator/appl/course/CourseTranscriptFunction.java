/*
 * Guava function mapping a course to its Transcript, for transforming course collections.
 */
package com.lorlator.appl.course;

import com.google.common.base.Function;
import com.lorlator.appl.transcript.Transcript;

final class CourseTranscriptFunction implements Function<Course2, Transcript> {
	@Override
	public Transcript apply(Course2 course) {
		return course.getTranscript();
	}
}
