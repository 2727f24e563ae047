package com.lorlator.dao.enrollment2;

import com.google.common.base.Predicate;

/**
 * Matches the {@code TranscriptNode}s at the top level of the hierarchy.
 */
final class NodeFilter implements Predicate<TranscriptNode> {

    @Override
    public boolean apply(final TranscriptNode node) {
        // Only top-level nodes pass; submodules and substitutes are dropped.
        return node.isTopLevel();
    }
}
