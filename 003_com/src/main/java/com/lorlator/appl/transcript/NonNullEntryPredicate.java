/*
 * Guava predicate that keeps only non-null TranscriptRow2 values, such as dropping the nulls
 * EntryLookupFunction returns for unknown locators.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;

class NonNullEntryPredicate
implements Predicate<TranscriptRow2> {
    final TranscriptIndex outer;

    NonNullEntryPredicate(TranscriptIndex transcriptIndex) {
        this.outer = transcriptIndex;
    }

    @Override
    public boolean apply(TranscriptRow2 entry) {
        return entry != null;
    }
}
