/*
 * Propagates ENABLED upward. An active, non-optional course that has a parent and is itself
 * ENABLED sets its parent ENABLED and returns true. Every other node returns false.
 */
package com.lorlator.appl.course;

import com.lorlator.tree.TreeNode;
import com.lorlator.appl.enrollment.NodeStatus;
import com.lorlator.appl.transcript.NodeVisitor;

final class ParentEnableFilter implements NodeVisitor<Course2> {
	@Override
	public boolean visit(TreeNode<Course2> node) {
		Course2 lesson = node.value;
		if (lesson == null
				|| !(lesson.isActive() && !lesson.isOptional()) 
				|| Course2.parentOf(lesson) == null) {
			return false;
		}
		
		if (Course2.stateOf(lesson) == NodeStatus.ENABLED) {
			Course2.setState(Course2.parentOf(lesson), NodeStatus.ENABLED);
			return true;
		} else {
			return false;
		}
	}
}
