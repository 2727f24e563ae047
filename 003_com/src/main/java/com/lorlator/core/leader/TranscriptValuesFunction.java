/*
 * A Guava function that returns, from a transcript index, whatever values() of its table returns,
 * leaving the table itself unchanged.
 */
package com.lorlator.core.leader;

import com.google.common.base.Function;
import com.lorlator.appl.transcript.TranscriptRecord;
import com.lorlator.appl.transcript.TranscriptIndex;

import java.util.Collection;

class TranscriptValuesFunction implements Function<TranscriptIndex, Collection<TranscriptRecord>> {

    @Override
    public Collection<TranscriptRecord> apply(TranscriptIndex t) {
        return t.getTable().values();
    }
}
