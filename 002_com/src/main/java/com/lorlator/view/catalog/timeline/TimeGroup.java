/*
 * Holds one time range and the report items grouped under it, ordered by that range. computeDelta
 * works out how much of the group's capacity is left against a given resource name.
 */
package com.lorlator.view.catalog.timeline;

import com.lorlator.appl.scheduling.items.CountableItem;
import com.lorlator.appl.scheduling.items.ReportItem;
import com.lorlator.util.DateRange;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class TimeGroup
        implements Comparable<TimeGroup>
{
    /**
     * Gets the timestamp.
     * @return the timestamp
     */
    public DateRange<Timestamp> getTimestamp()
    {
        return this.timestamp;
    }
    
    public List<ReportItem> getItems()
    {
        return items;
    }


    @Override
    public int compareTo(TimeGroup that)
    {
        return this.timestamp.compareTo(that.timestamp);
    }
    
    /**
     * Returns 0 as soon as any item is not countable, and also for an empty group. Otherwise it
     * adds up the weights of items that are neither fixed nor matching resourceName, and subtracts
     * that sum from the max count of the last item. Example: last max count 5, with unmatched
     * non-fixed weights 1 and 2, gives 5 - 3 = 2.
     */
    public int computeDelta(String resourceName)
    {
        int maxCount = 0;
        int devCount = 0;
        
        for( ReportItem reportItem : items )
        {
            if( !(reportItem instanceof CountableItem) )
            {
                return 0;
            }

            CountableItem item = (CountableItem)reportItem;
            if( !item.isFixed() && !item.matches(resourceName) )
            {
                devCount += item.getWeight();
            }

            maxCount = item.getMaxCount();
        }

        return maxCount - devCount;
    }

    
    public TimeGroup(DateRange<Timestamp> timestamp, List<? extends ReportItem> items)
    {
        this.timestamp = timestamp;
        // Copies the list, so later changes to the caller's list do not change the group.
        this.items = new ArrayList<>(items);
    }

    
    private final DateRange<Timestamp> timestamp;
    private final List<ReportItem> items;
}
