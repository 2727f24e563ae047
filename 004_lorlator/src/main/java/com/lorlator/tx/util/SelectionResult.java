package com.lorlator.tx.util;

import com.lorlator.model.ListItem;

import java.util.List;

/**
 * Holds selected items together with a flag and a count.
 */
class SelectionResult {
    final ScheduleSelector selector;
    public final int count;
    public final List<ListItem> items;
    public final boolean flagged;

    public SelectionResult(ScheduleSelector selector, List<ListItem> list, boolean flagged, int count) {
        this.selector = selector;
        this.items = list;
        this.flagged = flagged;
        this.count = count;
    }
}
