/*
 * Node predicate that pushes ENABLED status up one level: an enabled, unpinned node that has a
 * parent and ENABLED status sets its parent to ENABLED and returns true.
 */
package com.lorlator.appl.course;

import com.lorlator.appl.enrollment.NodeStatus;
import com.lorlator.appl.transcript.NodePredicate;
import com.lorlator.tree.RecordSource;

final class ParentEnabler implements NodePredicate<CourseTreeNode> {

    @Override
    public boolean test(final RecordSource<CourseTreeNode> recordSource) {
        final CourseTreeNode element = recordSource.node;

        // Null, disabled, pinned or parentless nodes return false without any change.
        if (element == null || !element.isEnabled() || element.isPinned() || CourseTreeNode.parentOf(element) == null) {
            return false;
        }

        if (CourseTreeNode.statusOf(element) == NodeStatus.ENABLED) {
            CourseTreeNode.setStatus(CourseTreeNode.parentOf(element), NodeStatus.ENABLED);
            return true;
        }

        return false;
    }
}
