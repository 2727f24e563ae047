/*
 * Pulls the timestamp out of an item so that getRecentItems can sort items by time; apply never
 * reads the stored report.
 */
package com.lorlator.report;

import com.google.common.base.Function;

import java.sql.Timestamp;

class ItemTimestamp implements Function<Item2, Timestamp> {
	final LearningGroupReport report;
    
    ItemTimestamp(LearningGroupReport report) {
        this.report = report;
    }
    
    public final Timestamp apply( Item2 item ) {
        return item.timestamp;
    }
}
