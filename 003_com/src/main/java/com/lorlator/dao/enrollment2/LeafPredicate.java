package com.lorlator.dao.enrollment2;

import com.google.common.base.Predicate;

/**
 * Matches {@code TranscriptNode}s that have no children.
 */
final class LeafPredicate implements Predicate<TranscriptNode> {

    @Override
    public boolean apply(final TranscriptNode node) {
        return !node.hasChildren();
    }
}
