package com.lorlator.appl.enrollment;

/**
 * The status of a node of a course tree: set by the rules (AUTO) or enabled.
 */
public enum NodeStatus {
    /**
     * Declaration order fixes ordinal(). Add new statuses at the end if ordinals are stored.
     */
    AUTO,
    ENABLED
}
