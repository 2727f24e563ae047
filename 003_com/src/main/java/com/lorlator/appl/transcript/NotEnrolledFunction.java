/*
 * Passes every entry when includeAll is set. Otherwise it passes only entries whose code is not in
 * the given collection. When tree mode is off, load uses it with the detailed flag and the
 * excluded codes.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;

import java.util.Collection;

class NotEnrolledFunction implements Function<TranscriptEntry, Boolean>
{
    NotEnrolledFunction(TranscriptLoader TranscriptLoader, boolean includeAll, Collection collection)
    {
        ste = TranscriptLoader;
        this.includeAll = includeAll;
        enrolledIds = collection;
    }

    @Override
    public final Boolean apply(TranscriptEntry tr)
    {
        return Boolean.valueOf(includeAll || !enrolledIds.contains(tr.code));
    }

    final boolean includeAll;
    final Collection enrolledIds;
    final TranscriptLoader ste;
}
