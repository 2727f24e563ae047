/*
 * Maps each item to a list element by calling the item's own render with the row and one fixed
 * timestamp, so every row in a list uses the same reference time.
 */
package com.lorlator.report;

import com.google.common.base.Function;

import org.apache.ecs.html.LI;

final class RowRenderer implements Function<Item2, LI> {
    final long timestamp;
    final ReportRow row;

    RowRenderer( ReportRow row, long timestamp ) {
        this.row = row;
        this.timestamp = timestamp;
    }

    public final LI apply( Item2 item ) {
        return item.render(
            row,
            timestamp
        );
    }
}
