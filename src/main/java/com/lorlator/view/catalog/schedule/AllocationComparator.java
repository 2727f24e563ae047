package com.lorlator.view.catalog.schedule;

import com.lorlator.appl.scheduling.allocation.Allocation;

import java.sql.Timestamp;
import java.util.Comparator;

/**
 * Orders allocations by start, then by end; those without a start come first.
 */
class AllocationComparator implements Comparator<Allocation> {

	@Override
	public int compare(final Allocation a, final Allocation b) {
		// Null starts sort first, and ties fall to the end date, where null also sorts first.
		final int byStart = compare(a.getStartDate(), b.getStartDate());
		return byStart != 0 ? byStart : compare(a.getEndDate(), b.getEndDate());
	}

	private static int compare(final Timestamp a, final Timestamp b) {
		// Two nulls are equal; one null sorts before any date.
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareTo(b);
	}
}
