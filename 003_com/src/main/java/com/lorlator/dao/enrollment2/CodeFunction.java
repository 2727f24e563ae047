/*
 * Guava function that maps a TranscriptNode to its code, null without an entry.
 */
package com.lorlator.dao.enrollment2;

import com.google.common.base.Function;

final class CodeFunction implements Function<TranscriptNode, String> {

    @Override
    public String apply(final TranscriptNode node) {
        return node.getCode();
    }
}
