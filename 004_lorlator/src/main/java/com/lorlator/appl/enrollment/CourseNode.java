/*
 * Tree node that pairs a course item with its weight, required flag and child nodes; completion is
 * read directly from the course item.
 */
package com.lorlator.appl.enrollment;

import com.lorlator.appl.course.CourseItem;

import java.util.ArrayList;
import java.util.List;

public class CourseNode {
	public final CourseItem course;
	public final List<CourseNode> children;
	public final boolean required;
	public final Double weight;

	public CourseNode(CourseItem p, Double weight, boolean isRequired) {
		this(p, weight, null, isRequired);
	}

	public CourseNode(CourseItem course, Double weight, List<CourseNode> children, boolean isRequired) {
		this.course = course;
		this.weight = weight;
		// A null child list becomes an empty mutable list, so children is never null.
		if (children == null)
			children = new ArrayList<>();
		this.children = children;
		required = isRequired;
	}

	final public boolean isCompleted() {
		return course.isCompleted();
	}
}
