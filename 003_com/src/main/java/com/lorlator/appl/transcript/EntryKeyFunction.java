/*
 * Returns the code field of a TranscriptRow2, so that Guava collection utilities can key or index
 * rows by that code.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;

class EntryKeyFunction
implements Function<TranscriptRow2, String> {
    final TranscriptIndex outer;

    EntryKeyFunction(TranscriptIndex transcriptIndex) {
        this.outer = transcriptIndex;
    }

    @Override
    public String apply(TranscriptRow2 entryRow) {
        return entryRow.code;
    }
}
