/*
 * Turns a locator into a TranscriptRow2. It asks the held TranscriptIndex for the Transcript
 * detail and copies five of its fields into a new row, or returns null when the index has no
 * detail for that locator.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;

class EntryLookupFunction
implements Function<String, TranscriptRow2> {
    final TranscriptIndex outer;

    EntryLookupFunction(TranscriptIndex transcriptIndex) {
        this.outer = transcriptIndex;
    }

    @Override
    public TranscriptRow2 apply(String locator) {
        Transcript entry;
        Transcript transcript = this.outer.getDetail(locator);
        if (transcript != null) {
            entry = transcript;
            return new TranscriptRow2(entry.getOfferingCode(), entry.getCode(), entry.getProgramCode(), entry.getOwnerDisplayName(), entry.getGradingMethod());
        }
        return null;
    }
}
