/*
 * Concrete feed that draws items from each ItemType's itemsForFeed method. The short constructor
 * builds an unfiltered WIDGET-kind feed; the long one builds an API-kind feed with a user filter,
 * an exclusive time window and an optional single type.
 */
package com.lorlator.activity;

import com.lorlator.core.ContextManager;
import com.lorlator.source.ActivitySource;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;

public final class FilteredActivityFeed extends ActivityFeed {
    public FilteredActivityFeed(ContextManager context, Connection connection, String userId, ActivitySource source) {
        super(source, context, connection, userId, ItemKind.WIDGET);
    }

    /**
     * Any filter argument may be null to leave that filter off; getRecentItems applies each one
     * that is set.
     */
    public FilteredActivityFeed(ContextManager context, Connection connection, String userId, ActivitySource source, String filterUser, Timestamp fromTime, Timestamp toTime, ItemType typeFilter) {
        super(source, context, connection, userId, ItemKind.API);
        this.filterUser = filterUser;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.typeFilter = typeFilter;
    }

    @Override
    final Collection<ActivityItem> collectItems(ItemType type) {
        return type.itemsForFeed(this);
    }
}
