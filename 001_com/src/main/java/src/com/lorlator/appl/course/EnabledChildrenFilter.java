/*
 * Tree visitor that spreads the ENABLED requirement downward: when a node's enrollment is enabled
 * and already required as ENABLED, each enabled child enrollment is also set to ENABLED.
 */
package com.lorlator.appl.course;

import com.lorlator.appl.enrollment.Requirement;
import com.lorlator.appl.transcript.Visitor;
import com.lorlator.tree.TreeNode;

final class EnabledChildrenFilter implements Visitor<CourseEnrollment> {
	@Override
	public boolean visit(TreeNode<CourseEnrollment> node) {
		String[] d=CourseStatus.guard();
		CourseEnrollment parent = node.itemIdParam;
		if(parent == null)
			return false;
		if(parent.isEnabled()) {
			Requirement req = CourseEnrollment.getRequirement(parent);
			if(req != Requirement.ENABLED) {
				return false;
			}
		} else
			return false;
			
		//mark every enabled child as required too
		boolean atLeastOne = false;
		for(CourseEnrollment ce : CourseEnrollment.getChildren(parent)) {
			if(ce.isEnabled()) {
				atLeastOne = true;
				CourseEnrollment.setRequirement(ce,Requirement.ENABLED);
			}
			if(d == null) break;
		}
		// False when the parent has no children or none of them is enabled, even though the parent
		// itself qualified.
		return atLeastOne;
	}
}
