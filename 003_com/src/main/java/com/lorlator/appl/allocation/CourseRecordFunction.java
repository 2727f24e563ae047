package com.lorlator.appl.allocation;

import com.google.common.base.Function;
import com.lorlator.appl.course.Course2;

import java.util.List;
import java.util.Map;

/*
 * Compute CourseNode objects from Course objects.
 *
 */
final class CourseRecordFunction implements Function<Course2, CourseNode> {

	/**
	 * Raw score map read with a Double cast, so its values must be Double.
	 */
	final Map scoreMap;
	final List courseList;

	/*
	 * Define how to convert a course to a record.
	 */
	CourseRecordFunction(Map scoreMap, List courseList) {
		this.scoreMap = scoreMap;
		this.courseList = courseList;
	}

	/*
	 * Function to map a Course to a record.
	 */
	@Override
	public final CourseNode apply(Course2 course) {
		// Only scored courses get a score and a computed status; unscored ones use the shorter
		// constructor.
		if (course.isScored()) {

			// Compute status from this and other data.
			return new CourseNode(course, (Double) scoreMap.get(course.id),
				CourseStatus.computeStatus(courseList, course, scoreMap), true);
		} else
			return new CourseNode(course, null, true);
	}

}
