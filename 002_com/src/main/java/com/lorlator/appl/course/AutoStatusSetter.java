/*
 * Node predicate that sets an enabled, unpinned course node's status to AUTO and returns true;
 * disabled or pinned nodes keep their status and return false.
 */
package com.lorlator.appl.course;

import com.lorlator.appl.enrollment.NodeStatus;
import com.lorlator.appl.transcript.NodePredicate;
import com.lorlator.tree.RecordSource;

final class AutoStatusSetter implements NodePredicate<CourseTreeNode> {

    @Override
    public boolean test(final RecordSource<CourseTreeNode> recordSource) {
        final CourseTreeNode element = recordSource.node;

        // An absent node passes with true and changes nothing.
        if (element == null) {
            return true;
        }

        if (element.isEnabled() && !element.isPinned()) {
            CourseTreeNode.setStatus(element, NodeStatus.AUTO);
            return true;
        }

        return false;
    }
}
