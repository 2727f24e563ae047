package com.lorlator.appl.allocation;

import com.lorlator.appl.course.Course2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Computes the status of a course from the courses below it: their nodes, each with its score.
 */
public class CourseStatus {

	/** The course with its score. */
	public final CourseNode node;
	/** The nodes of the children the status is computed from. */
	public final List<CourseNode> children;
	/** The node of the course above it, or null at the top. */
	public final CourseNode parent;

	public CourseStatus(CourseNode node, List<CourseNode> children, CourseNode parent) {
		this.node = node;
		this.children = children;
		this.parent = parent;
	}

	/**
	 * The nodes of the children of the course that are in the course list, each with its score
	 * (a Double in the score map, by course id) and the nodes of its own children.
	 */
	public static List<CourseNode> computeStatus(List courseList, Course2 course, Map scoreMap) {
		List<CourseNode> nodes = new ArrayList<CourseNode>();
		// A child missing from the course list is dropped together with everything below it, since
		// recursion only follows kept children. The tree must have no cycles, or this never ends.
		for (Course2 child : Course2.childrenOf(course)) {
			if (courseList.contains(child)) {
				// A course with no score gets a null Double; a score that is not a Double throws
				// ClassCastException.
				nodes.add(new CourseNode(child, (Double) scoreMap.get(child.id),
					computeStatus(courseList, child, scoreMap), true));
			}
		}
		return nodes;
	}
}
