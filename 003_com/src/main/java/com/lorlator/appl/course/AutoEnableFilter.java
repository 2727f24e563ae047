/*
 * Marks each visited active, non-optional course AUTO and returns true for it or for a node with
 * no value; inactive or optional courses return false.
 */
package com.lorlator.appl.course;

import com.lorlator.appl.enrollment.NodeStatus;
import com.lorlator.appl.transcript.NodeVisitor;
import com.lorlator.tree.TreeNode;

final class AutoEnableFilter implements NodeVisitor<Course2> {

	@Override
	public boolean visit(TreeNode<Course2> node) {
		Course2 lesson = node.value;
		if (lesson == null) {
			return true;
		}
		
		if (lesson.isActive() && !lesson.isOptional()) {
			Course2.setState(lesson, NodeStatus.AUTO);
			return true;
		} else {
			return false;
		}
	}

}
