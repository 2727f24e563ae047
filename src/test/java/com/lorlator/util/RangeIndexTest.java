/*
 * Builds a RangeIndex from two items with overlapping ranges, one of them open at its end, and
 * checks the sorted cut points and the items listed for each elementary interval between
 * neighbouring points.
 */
package com.lorlator.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.lorlator.appl.allocation.HasInterval;

import org.junit.jupiter.api.Test;

class RangeIndexTest {

	private static HasInterval<Integer> item(Integer start, Integer end) {
		DateRange<Integer> range = new DateRange<>(start, end);
		// HasInterval is implemented by a lambda that returns the captured range.
		return () -> range;
	}

	@Test
	void eachElementaryIntervalListsTheRangesCoveringIt() {
		HasInterval<Integer> a = item(1, 5);
		HasInterval<Integer> b = item(3, null);
		// The items are given as b before a, to show that the order of the input does not decide
		// the output order.
		RangeIndex<Integer, HasInterval<Integer>> index = new RangeIndex<>(Arrays.asList(b, a));

		// The points are sorted, with the open end, null, placed last.
		assertEquals(Arrays.asList(1, 3, 5, null), index.getPoints());
		Map<DateRange<Integer>, List<HasInterval<Integer>>> items = index.getIntervalItems();
		// Four points give three intervals: 1 to 3 covered by a, 3 to 5 covered by both, and 5 to
		// the open end covered by b.
		assertEquals(3, items.size());
		assertEquals(List.of(a), items.get(new DateRange<>(1, 3)));
		// a comes before b here although b was given first.
		assertEquals(List.of(a, b), items.get(new DateRange<>(3, 5)));
		assertEquals(List.of(b), items.get(new DateRange<>(5, null)));
	}
}
