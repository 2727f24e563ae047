/*
 * A Guava function that maps a transcript entry to its code name, for use in Guava
 * transformations.
 */
package com.lorlator.core.leader;

import com.google.common.base.Function;
import com.lorlator.appl.transcript.TranscriptEntry3;

class TranscriptNameFunction implements Function<TranscriptEntry3, String> {

    @Override
    public String apply(TranscriptEntry3 t) {
        return t.getCodeName();
    }

}
