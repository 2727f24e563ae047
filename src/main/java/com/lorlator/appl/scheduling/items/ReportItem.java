package com.lorlator.appl.scheduling.items;

import com.lorlator.appl.allocation.HasInterval;

import java.sql.Timestamp;

/**
 * An item shown on a resource timeline: it covers a range of time, by which the timeline groups
 * the items.
 */
public interface ReportItem
        extends HasInterval<Timestamp>
{
}
