/*
 * Adapts the loader's visibility check to a Function for one date range and view filter. An item
 * passes when its own entry is active, accepted by the filter and within range, or when any of its
 * descendants passes; a null filter accepts every entry.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.lorlator.tree.ItemGroup;
import com.lorlator.util.Range;
import com.lorlator.view.util.ViewFilter;

import java.sql.Timestamp;

final class FilterPredicateFunction implements Function<ItemGroup<TranscriptEntry>, Boolean>
{
    FilterPredicateFunction(TranscriptLoader transcriptLoader, Range<Timestamp> date, ViewFilter viewFilter)
    {
        loader = transcriptLoader;
        this.date = date;
        this.viewFilter = viewFilter;
    }

    @Override
    public Boolean apply(ItemGroup<TranscriptEntry> item)
    {
        return TranscriptLoader.checkVisible(loader, date, viewFilter, item);
    }

    private final Range<Timestamp> date;
    private final ViewFilter viewFilter;
    final TranscriptLoader loader;
}
