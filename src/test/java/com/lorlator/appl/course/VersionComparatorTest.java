/*
 * Checks how VersionComparator orders dotted version strings: by each part as a number, by the
 * number of parts when the shared parts are equal, and with unparsable text counting as greater.
 */
package com.lorlator.appl.course;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionComparatorTest {

	private final VersionComparator comparator = new VersionComparator();

	@Test
	void comparesEachDottedPartAsANumber() {
		// Compared as numbers 10 and 9, where a plain string comparison would put "2.10" first.
		assertTrue(comparator.compare("2.10", "2.9") > 0);
		assertTrue(comparator.compare("2.9", "2.10") < 0);
		assertTrue(comparator.compare("1.9", "2.0") < 0);
	}

	@Test
	void moreNumberedPartsMakeTheGreaterVersion() {
		// "2" has fewer parts than "2.0", so it sorts lower even though the numbers are equal.
		assertTrue(comparator.compare("2", "2.0") < 0);
		assertTrue(comparator.compare("2.0", "2") > 0);
	}

	@Test
	void equalVersionsCompareAsEqual() {
		assertEquals(0, comparator.compare("2.1", "2.1"));
	}

	@Test
	void unparsableVersionCountsAsGreater() {
		// The result is 1 whichever side holds the unparsable text.
		assertEquals(1, comparator.compare("a.1", "1"));
		assertEquals(1, comparator.compare("1", "a.1"));
	}
}
