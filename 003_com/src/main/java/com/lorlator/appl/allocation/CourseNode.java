/*
 * A tree node that pairs a course with a weight and a required flag. Passing null or no children
 * gives an empty mutable list, so callers can add children without a null check.
 */
package com.lorlator.appl.allocation;

import com.lorlator.appl.course.Course2;

import java.util.ArrayList;
import java.util.List;

public class CourseNode {

	public final Course2 course;
	public final Double weight;
	public final List<CourseNode> children;
	public final boolean required;

	public CourseNode(Course2 course, Double weight, boolean required) {
		this(course, weight, null, required);
	}


	public CourseNode(Course2 course, Double weight, List<CourseNode> children, boolean required) {
		this.course = course;
		this.weight = weight;

		if (children == null) {
			children = new ArrayList<CourseNode>();
		}
		this.children = children;

		this.required = required;
	}


	/**
	 * Delegates to the course, so a node built with a null course throws here.
	 */
	public final boolean isOffered() {
		return course.isOffered();
	}
}
