/*
 * Gives the inverse of TranscriptFilter.accepts for a group, so groups the filter accepts yield
 * false and rejected groups yield true.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.lorlator.tree.ItemGroup;

class NegatedFilterFunction implements Function<ItemGroup<TranscriptEntry>, Boolean>
{

    NegatedFilterFunction(TranscriptFilter filter)
    {
        this.filter = filter;
    }

    @Override
    public final Boolean apply(ItemGroup<TranscriptEntry> item)
    {
        boolean test = TranscriptFilter.accepts(filter, item);
        return Boolean.valueOf(!(test));
    }

    final TranscriptFilter filter;
}
