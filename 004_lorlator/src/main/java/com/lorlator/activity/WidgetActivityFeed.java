/*
 * Concrete WIDGET-kind feed with no filters set; it draws items from each ItemType's
 * itemsForWidget method and carries a variant string given at construction.
 */
package com.lorlator.activity;

import com.lorlator.core.ContextManager;
import com.lorlator.source.ActivitySource;

import java.sql.Connection;
import java.util.Collection;

public final class WidgetActivityFeed extends ActivityFeed {
    /**
     * Set once in the constructor; visible to same-package code such as the ItemType methods this
     * feed is passed to.
     */
    protected final String variant;

    public WidgetActivityFeed(ContextManager context, Connection connection, String userId, String variant, ActivitySource source) {
        super(source, context, connection, userId, ItemKind.WIDGET);
        this.variant = variant;
    }

    @Override
    final Collection<ActivityItem> collectItems(ItemType type) {
        return type.itemsForWidget(this);
    }
}
