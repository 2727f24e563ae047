/*
 * Holds one page of ListItem results, with a hasMore flag and a total count, together with the
 * ScheduleSelector passed in. All fields are final.
 */
package com.lorlator.tx.util;

import com.lorlator.model.ListItem;

import java.util.List;

class ResultPage {

    public final List<ListItem> items;
    public final boolean hasMore;
    public final int totalCount;
    final ScheduleSelector selector;

    public ResultPage(ScheduleSelector selector, List<ListItem> items, boolean hasMore,
            int totalCount) {
        this.selector = selector;
        // The list is kept as passed, so later changes to it by the caller show here.
        this.items = items;
        this.hasMore = hasMore;
        this.totalCount = totalCount;
    }
}
