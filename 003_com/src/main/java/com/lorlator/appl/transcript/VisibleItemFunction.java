/*
 * Decides whether an entry is a root candidate in tree mode. An entry with a non-empty child list
 * in the map passes outright. Any other entry must be in a completed status and, unless
 * includeHidden is set, have a code outside the given collection. Example: an incomplete learning
 * path with one kept child passes, while the same path with no children fails.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;

import java.util.Collection;
import java.util.List;
import java.util.Map;

class VisibleItemFunction implements Function<TranscriptEntry, Boolean>
{
    VisibleItemFunction(TranscriptLoader TranscriptLoader, Map map, boolean includeHidden, Collection collection)
    {
        ste = TranscriptLoader;
        childrenByItem = map;
        this.includeHidden = includeHidden;
        enrolledIds = collection;
    }

    @Override
    public final Boolean apply(TranscriptEntry tr)
    {
        if (!childrenByItem.isEmpty())
        {
            List children = (List) childrenByItem.get(tr);
            if (children != null && !children.isEmpty())
            {
                return Boolean.valueOf(true);
            }
        }
        boolean included = includeHidden || !enrolledIds.contains(tr.code);
        return Boolean.valueOf(TranscriptLoader.completedPredicate().apply(tr.enrollmentState) && included);
    }

    final Map childrenByItem;
    final boolean includeHidden;
    final Collection enrolledIds;
    final TranscriptLoader ste;
}
