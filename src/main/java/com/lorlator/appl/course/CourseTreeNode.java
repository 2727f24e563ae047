package com.lorlator.appl.course;

import com.google.common.collect.ImmutableList;
import com.lorlator.appl.enrollment.NodeStatus;

import java.util.List;

/**
 * A node of a course's tree of items: whether it is enabled, whether its status is pinned (kept
 * as set), its status and its links to its parent and children.
 */
public class CourseTreeNode {
    private final boolean enabled;
    private final boolean pinned;
    private NodeStatus status;
    private CourseTreeNode parent;
    /**
     * Starts as an empty immutable list, so a leaf never yields null; setChildren replaces the
     * whole list rather than adding to it.
     */
    private List<CourseTreeNode> children = ImmutableList.of();

    public CourseTreeNode(final boolean enabled, final boolean pinned, final NodeStatus status) {
        this.enabled = enabled;
        this.pinned = pinned;
        this.status = status;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isPinned() {
        return pinned;
    }

    /**
     * The accessors are static and package-private, so only this package reads or changes status
     * and links; enabled and pinned are fixed at construction.
     */
    static NodeStatus statusOf(final CourseTreeNode node) {
        return node.status;
    }

    static void setStatus(final CourseTreeNode node, final NodeStatus status) {
        node.status = status;
    }

    static CourseTreeNode parentOf(final CourseTreeNode node) {
        return node.parent;
    }

    /**
     * Setting a parent does not add the node to the parent's children; setChildren must also be
     * called on the parent.
     */
    static void setParent(final CourseTreeNode node, final CourseTreeNode parent) {
        node.parent = parent;
    }

    static List<CourseTreeNode> childrenOf(final CourseTreeNode node) {
        return node.children;
    }

    static void setChildren(final CourseTreeNode node, final List<CourseTreeNode> children) {
        node.children = children;
    }
}
