/*
 * Node predicate that pushes ENABLED status down one level: when an enabled node already has
 * ENABLED status, each enabled child is set to ENABLED, and the result is true only if at least
 * one child was set.
 */
package com.lorlator.appl.course;

import com.lorlator.appl.enrollment.NodeStatus;
import com.lorlator.appl.transcript.NodePredicate;
import com.lorlator.tree.RecordSource;

final class EnabledChildrenPropagator implements NodePredicate<CourseTreeNode> {

    @Override
    public boolean test(RecordSource<CourseTreeNode> recordSource) {
        final CourseTreeNode element = recordSource.node;

        // A null node returns false here and changes nothing.
        if (element == null) {
            return false;
        }

        if (element.isEnabled() && CourseTreeNode.statusOf(element) == NodeStatus.ENABLED) {
            boolean propagated = false;

            for (final CourseTreeNode child : CourseTreeNode.childrenOf(element)) {
                if (child.isEnabled()) {
                    propagated = true;
                    CourseTreeNode.setStatus(child, NodeStatus.ENABLED);
                }
            }

            return propagated;
        }

        return false;
    }
}
