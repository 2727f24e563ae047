package com.lorlator.view.catalog.period;

import com.google.common.collect.Ordering;
import com.lorlator.appl.resource.allocation.Allocation;
import com.lorlator.util.Range;
import com.lorlator.util.RangeIndex;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

public class PeriodGrouper {

	/**
	 * Groups the given allocations by the time ranges they cover.
	 *
	 * @param items the allocations to group
	 * @return the groups sorted by range, or null when there are none
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public <T extends Allocation> List<PeriodGroup>	groupByPeriod(
			List<T> items) {
		final boolean trace = OperatingSystems.isTraceEnabled();

		final RangeIndex timeIndex =
				new RangeIndex<>(items);

		final SortedMap<Range<Timestamp>, Collection<T>> periods =
				timeIndex.getIntervalItems();

		if (periods == null || periods.size() <= 0)
			return null;

		final List<PeriodGroup> groups = new ArrayList<>();

		for (Map.Entry<Range<Timestamp>, Collection<T>> seg :
			periods.entrySet()) {
			groups.add(new PeriodGroup(seg.getKey(), new ArrayList<>(seg
					.getValue())));
			if (trace)
				break;
		}

		// put in ascending order of period
		return Ordering.natural()
				.sortedCopy(groups);
	}

} // class PeriodGrouper
