/*
 * Guava function that maps a transcript entry to its code; CatalogService uses it as the key when
 * it indexes transcripts.
 */
package com.lorlator.appl.catalog;

import com.google.common.base.Function;
import com.lorlator.appl.transcript.TranscriptEntry;

class TranscriptCodeFunction implements Function<TranscriptEntry, String> {
    final CatalogService owner;

    TranscriptCodeFunction(CatalogService outerThis) {
        this.owner = outerThis;
    }

    @Override
    public String apply(TranscriptEntry input) {
        return input.getCode();
    }
}
