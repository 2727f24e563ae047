/*
 * Buckets schedule entries by the date ranges that DateRangeIndex computes, wraps each bucket in a
 * TimestampGroup, and returns the groups sorted by range.
 */
package com.lorlator.view.catalog.timeline;

import com.google.common.collect.Ordering;
import com.lorlator.appl.schedule.model.ScheduleEntry;
import com.lorlator.util.DateRange;
import com.lorlator.util.DateRangeIndex;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public class TimelineGrouper {
	public <T extends ScheduleEntry> List<TimestampGroup> groupEntries(List<T> entries) {
		DateRangeIndex<T> grouper = new DateRangeIndex<>(entries);
		ViewContext[] views = ViewState.getViews();

		SortedMap<DateRange<Timestamp>, List<T>> groupedByRange = grouper.getGroups();

		// Returns null rather than an empty list when the index yields no groups, so callers must
		// check for null.
		if (groupedByRange == null || groupedByRange.size() <= 0) {
			return null;
		}

		List<TimestampGroup> groups = new ArrayList<>();

		for (Map.Entry<DateRange<Timestamp>, List<T>> entry : groupedByRange.entrySet()) {
			groups.add(new TimestampGroup(entry.getKey(), new ArrayList<>(entry.getValue())));
			// When ViewState returns no views, only the first group is added.
			if (views == null) {
				break;
			}
		}

		// Sorting uses TimestampGroup.compareTo, meaning range order, and returns a new list.
		return Ordering.natural().sortedCopy(groups);
	}
}
