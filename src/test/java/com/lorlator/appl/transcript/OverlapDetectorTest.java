/*
 * OverlapDetector runs with a ScheduleLookup stub whose getPeriodsByOffering ignores the ids it is
 * given and returns the shared periods multimap, which each test fills through period(). Periods
 * are Timestamp ranges built from raw millisecond values.
 */
package com.lorlator.appl.transcript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.HashMultimap;
import com.lorlator.appl.enrollment.ScheduleLookup;
import com.lorlator.util.DateRange;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class OverlapDetectorTest {

	private final HashMultimap<String, DateRange<Timestamp>> periods = HashMultimap.create();

	private final OverlapDetector detector = new OverlapDetector(null, new ScheduleLookup(null) {
		@Override
		public HashMultimap<String, DateRange<Timestamp>> getPeriodsByOffering(List<String> offeringIds) {
			return periods;
		}
	});

	/**
	 * Adds one period under the offering id; several periods may share an id.
	 */
	private void period(String id, long start, long end) {
		periods.put(id, DateRange.of(new Timestamp(start), new Timestamp(end)));
	}

	@Test
	void reportsOfferingsWhosePeriodsOverlapAnotherOffering() {
		period("a", 1, 5);
		period("b", 4, 8);
		// b ends at 8 and c starts at 8, so c is left out, while a (1 to 5) and b (4 to 8) share 4
		// to 5.
		period("c", 8, 12); // only touches b
		assertEquals(new HashSet<>(Arrays.asList("a", "b")),
				new HashSet<>(detector.findConflictingKeys(Arrays.asList("a", "b", "c"))));
	}

	@Test
	void periodsOfTheSameOfferingNeverConflict() {
		period("a", 1, 5);
		// This range lies inside a's first period (1 to 5), but both belong to a, so they are not
		// a conflict.
		period("a", 2, 3);
		period("b", 10, 12);
		assertTrue(detector.findConflictingKeys(Arrays.asList("a", "b")).isEmpty());
		// A single offering has no other offering to conflict with.
		assertTrue(detector.findConflictingKeys(Arrays.asList("a")).isEmpty());
	}
}
