/*
 * Links an active course to its tree children in both directions: the parent gets the list of
 * child values, and each child gets that parent.
 */
package com.lorlator.appl.course;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.lorlator.tree.TreeNode;
import com.lorlator.appl.transcript.NodeVisitor;

final class ChildLinkFilter implements NodeVisitor<Course2> {
	@Override
	public boolean visit(TreeNode<Course2> node) {
		Course2 parent = node.value;
		if (parent == null) {
			return true;
		}
		
		if (parent.isActive()) {
			
			// Child values are copied into an immutable list in tree order. Inactive courses
			// return false without any linking, and value-less nodes return true.
			ImmutableList<Course2> children = FluentIterable.from(node.children)
					.transform(TreeNode.valueFunction())
					.toList();
			
			Course2.setChildren(parent, children);
			
			for (Course2 child : children) {
				Course2.setParent(child, parent);
			}
			
			return true;
		} else {
			return false;
		}
	}
}
