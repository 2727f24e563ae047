/*
 * Holds one page of ListItem options: the items, whether more pages follow, and the total count
 * across all pages.
 */
package com.lorlator.tx.util;

import com.lorlator.model.ListItem;

import java.util.List;

public final class OptionPage {

    public final List<ListItem> items;
    public final boolean hasMore;
    public final int totalCount;

    public OptionPage(List<ListItem> items, boolean hasMore,
            int totalCount) {
        // The list reference is stored as given, without a copy.
        this.items = items;
        this.hasMore = hasMore;
        this.totalCount = totalCount;
    }
}
