package com.lorlator.dao.enrollment2;

import com.google.common.base.Function;

/**
 * Extracts the label of a {@code TranscriptNode} for rendering.
 */
final class NodeLabel implements Function<TranscriptNode, String> {

    @Override
    public String apply(final TranscriptNode node) {
        // The label as the node gives it; nothing is formatted here.
        return node.getLabel();
    }
}
