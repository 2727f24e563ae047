/*
 * Extracts an item's timestamp, which getRecentItems uses as the sort key for its newest-first
 * ordering.
 */
package com.lorlator.activity;

import com.google.common.base.Function;

import java.sql.Timestamp;

class TimestampFunction implements Function<ActivityItem, Timestamp> {
    final ActivityFeed activityFeed;

    TimestampFunction(ActivityFeed activityFeed) {
        this.activityFeed = activityFeed;
    }

    @Override
    public final Timestamp apply(ActivityItem item) {
        return item.timestamp;
    }
}
