package com.lorlator.tx.util;

import com.lorlator.model.ItemOption;

import java.util.List;

/**
 * Holds a list of item options together with a flag and a count.
 */
public final class ItemOptionsResult  {
    public final List<ItemOption> options;
    public final boolean flagged;
    public final int count;

    public ItemOptionsResult(List<ItemOption> list, boolean flagged, int count)    {
        options = list;
        this.flagged = flagged;
        this.count = count;
    }
}
