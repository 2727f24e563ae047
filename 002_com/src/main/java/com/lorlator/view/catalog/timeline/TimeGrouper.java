/*
 * Builds a RangeIndex over the items and turns each interval it reports into a TimeGroup holding
 * that interval's items. The groups come back sorted by their ranges. The method returns null when
 * the index yields no intervals.
 */
package com.lorlator.view.catalog.timeline;

import com.google.common.collect.Ordering;
import com.lorlator.appl.scheduling.items.ReportItem;
import com.lorlator.util.DateRange;
import com.lorlator.util.RangeIndex;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public class TimeGrouper
{
    public <T extends ReportItem> List<TimeGroup> groupByTime(List<T> items)
    {
        RangeIndex<Timestamp, T> index = new RangeIndex<>(items);

        SortedMap<DateRange<Timestamp>, ? extends Collection<T>> intervals = index.getIntervalItems();
        if( intervals != null && intervals.size() > 0 )
        {
            List<TimeGroup> groups = new ArrayList<>();
            // Each interval's items are copied into a new list, which TimeGroup then copies again,
            // so the groups share no collection with the index.
            for( Map.Entry<DateRange<Timestamp>, ? extends Collection<T>> entry : intervals.entrySet() )
            {
                groups.add(
                    new TimeGroup(
                        entry.getKey(),
                        new ArrayList<>(entry.getValue())));
            }

            // Sorts with TimeGroup.compareTo, which means the groups are ordered by their date
            // ranges.
            return Ordering.natural().sortedCopy(groups);
        }

        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }
}
