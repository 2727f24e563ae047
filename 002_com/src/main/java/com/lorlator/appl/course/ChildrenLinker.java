/*
 * Node predicate that, for an enabled course node, replaces its child list with the nodes taken
 * from the record's children and points each child's parent back at it, returning true; disabled
 * nodes are left unlinked and return false.
 */
package com.lorlator.appl.course;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.lorlator.appl.transcript.NodePredicate;
import com.lorlator.tree.RecordSource;

final class ChildrenLinker implements NodePredicate<CourseTreeNode> {

    @Override
    public boolean test(final RecordSource<CourseTreeNode> recordSource) {
        final CourseTreeNode element = recordSource.node;

        // A null node passes with true and links nothing.
        if (element == null) {
            return true;
        }

        if (element.isEnabled()) {
            final ImmutableList<CourseTreeNode> children = FluentIterable
                    .from(recordSource.children)
                    .transform(RecordSource.nodeFunction())
                    .toList();

            CourseTreeNode.setChildren(element, children);

            // Parent links are set only after the child list is stored, so both directions refer
            // to the same immutable list of nodes.
            for (final CourseTreeNode child : children) {
                CourseTreeNode.setParent(child, element);
            }

            return true;
        }

        return false;
    }
}
