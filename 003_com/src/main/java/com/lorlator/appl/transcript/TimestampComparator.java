/*
 * Orders groups by the start of their entry's validity range, newest first, with entries that have
 * no start placed after all dated ones. Example: a group starting later sorts before an earlier
 * one; two undated groups compare equal.
 */
package com.lorlator.appl.transcript;

import com.lorlator.tree.ItemGroup;

import java.sql.Timestamp;
import java.util.Comparator;

class TimestampComparator implements Comparator<ItemGroup<TranscriptEntry>>
{
    TimestampComparator(TranscriptLoader transcriptLoader)
    {
        loader = transcriptLoader;
    }

    @Override
    public final int compare(ItemGroup<TranscriptEntry> a, ItemGroup<TranscriptEntry> b)
    {
        Timestamp aDate = a.item.validityRange.start.orNull();
        Timestamp bDate = b.item.validityRange.start.orNull();
        return aDate == null ? bDate == null ? 0 : 1 : bDate == null ?
            -1 : bDate.compareTo(aDate);
    }

    final TranscriptLoader loader;
}
