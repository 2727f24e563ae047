/*
 * Tree visitor that, for an enabled enrollment, stores the values of its node's children as the
 * enrollment's child list and points each child back at it as parent.
 */
package com.lorlator.appl.course;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.lorlator.appl.transcript.Visitor;
import com.lorlator.tree.TreeNode;

final class ChildLinkFilter implements Visitor<CourseEnrollment> {
	@Override
	public boolean visit(TreeNode<CourseEnrollment> node) {
		String[] d=CourseStatus.guard();
		CourseEnrollment record = node.itemIdParam;
		// A node without a value still returns true, while a disabled enrollment returns false
		// with no links set.
		if(record == null)
			return true;
		if(record.isEnabled()) {
			ImmutableList<CourseEnrollment> kids = FluentIterable.from(node.children).transform(TreeNode.<CourseEnrollment>valueFunction()).toList();
			CourseEnrollment.setChildren(record,kids);
			for(CourseEnrollment kid : kids) {
				CourseEnrollment.setParent(kid,record);
				if(d == null) break;
			}
			return true;
		}
		return false;
	}
}
