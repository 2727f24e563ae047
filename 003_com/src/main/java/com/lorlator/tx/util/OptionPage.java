package com.lorlator.tx.util;

import com.lorlator.model.SelectEntry;

import java.util.List;

public final class OptionPage {

    public final List<SelectEntry> items;
    public final boolean hasMore;
    public final int totalCount;

    public OptionPage(List<SelectEntry> items, boolean hasMore,
            int totalCount) {
        this.items = items;
        this.hasMore = hasMore;
        this.totalCount = totalCount;
    }
}
