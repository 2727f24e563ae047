package com.lorlator.appl.allocation;

import com.google.common.base.Function;
import com.lorlator.appl.course.Course2;

import java.util.List;
import java.util.Map;

/*
 * Compute CourseStatus objects from Course objects.
 *
 */
final class CourseResultFunction implements Function<Course2, CourseStatus> {

	/**
	 * Raw map from course id to a Double ratio; other value types fail the cast in apply.
	 */
	final Map scoreMap;
	final List courseList;

	/*
	 * Define how to convert a course to a result.
	 */
	CourseResultFunction(Map scoreMap, List courseList) {
		this.scoreMap = scoreMap;
		this.courseList = courseList;
	}

	/*
	 * Function to map a course to a result.
	 */
	@Override
	public final CourseStatus apply(Course2 course) {

		// Get score for course.
		Double ratio = (Double) scoreMap.get(course.id);

		// Compute status from this and other data.
		return new CourseStatus(new CourseNode(course, ratio, false),
			CourseStatus.computeStatus(courseList, course, scoreMap), null);
	}

}
