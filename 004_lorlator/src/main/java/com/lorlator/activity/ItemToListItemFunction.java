/*
 * Guava function that turns each activity item into an HTML list item by delegating to the item.
 * It passes along the shared render context and one fixed current time, so relative times agree
 * across the list.
 */
package com.lorlator.activity;

import com.google.common.base.Function;

import org.apache.ecs.html.LI;

final class ItemToListItemFunction implements Function<ActivityItem, LI> {
    final RenderContext renderContext;
    final long currentTimeMillis;

    ItemToListItemFunction(RenderContext renderContext, long currentTimeMillis) {
        this.renderContext = renderContext;
        this.currentTimeMillis = currentTimeMillis;
    }

    @Override
    public final LI apply(ActivityItem item) {
        return item.toListItem(this.renderContext, this.currentTimeMillis);
    }
}
