package com.lorlator.appl.transcript;

import com.lorlator.tree.RecordSource;

/**
 * A step applied to each node of a tree; true when it changed or linked the node.
 */
public interface NodePredicate<T> {
    /**
     * A false answer means the step left this node unchanged.
     */
    boolean test(RecordSource<T> recordSource);
}
