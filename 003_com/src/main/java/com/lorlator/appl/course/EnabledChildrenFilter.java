/*
 * Pushes ENABLED state down from an active, ENABLED parent course to each of its active children,
 * using the child list already linked on the parent.
 */
package com.lorlator.appl.course;

import com.google.common.collect.ImmutableList;
import com.lorlator.tree.TreeNode;
import com.lorlator.appl.enrollment.NodeStatus;
import com.lorlator.appl.transcript.NodeVisitor;

final class EnabledChildrenFilter implements NodeVisitor<Course2> {

	@Override
	public boolean visit(TreeNode<Course2> node) {
		Course2 parent = node.value;
		if (parent == null) {
			return false;
		}
		if (parent.isActive() 
				&& Course2.stateOf(parent) == NodeStatus.ENABLED) {
			
			// The method returns true only if at least one child was active and got enabled. A
			// null value, an inactive parent, or a parent that is not ENABLED returns false.
			boolean enabledChild = false;
			ImmutableList<Course2> children = Course2.childrenOf(parent);
			for (Course2 child : children) {
				if (child.isActive()) {
					enabledChild = true;
					Course2.setState(child, NodeStatus.ENABLED);
				}
			}
			
			return enabledChild;
		} else {
			return false;
		}
	}

}
