package com.lorlator.core.leader;

import com.google.common.base.Function;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.appl.transcript.TranscriptIndex;

import java.util.Collection;

/**
 * Returns a view of the index's entry values without copying them.
 */
class TranscriptValuesFunction implements Function<TranscriptIndex, Collection<TranscriptEntry3>> {

    @Override
    public Collection<TranscriptEntry3> apply(TranscriptIndex t) {
        return t.getDetailTable().values();
    }
}
