/*
 * Maps a transcript entry to its code.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;

final class LearningIdFunction implements Function<TranscriptEntry, String>
{
    @Override
    public String apply(TranscriptEntry e)
    {
        return e.getCode();
    }
}
