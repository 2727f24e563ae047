package com.lorlator.appl.course;

import com.lorlator.appl.enrollment.EnrollmentState;
import com.lorlator.appl.transcript.NodeVisitor;
import com.lorlator.tree.ItemGroup;

/**
 * Visitor that marks required active lessons AUTO.
 */
final class AutoEnableFilter implements NodeVisitor<Course2> {

	@Override
	public boolean visit(ItemGroup<Course2> node) {
		Course2 lesson = node.value;
		if (lesson == null) {
			return true;
		}
		
		if (lesson.isActive() && !lesson.isOptional()) {
			Course2.setState(lesson, EnrollmentState.AUTO);
			return true;
		} else {
			// Inactive or optional lessons stop traversal below them.
			return false;
		}
	}

}
