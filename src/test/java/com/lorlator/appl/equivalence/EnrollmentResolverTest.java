package com.lorlator.appl.equivalence;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The rows of a course's substitutes, one a group: rows not held come before held ones, and within a
 * group the earliest dated row is kept.
 */
class EnrollmentResolverTest {

	@Test
	void keepsTheEarliestRowOfEachGroupNotHeldFirst() {
		Row2 late = new Row2("Late", "i1", Timestamp.valueOf("2026-01-01 10:00:00"), true, null, null, "g1");
		Row2 early = new Row2("Early", "i2", Timestamp.valueOf("2026-01-01 09:00:00"), true, null, null, "g1");
		// This row is in the same group but has no date, and it is not the one kept.
		Row2 undated = new Row2("Undated", "i3", null, true, null, null, "g1");
		Row2 thirdParty = new Row2("Third party", "i4", Timestamp.valueOf("2026-02-01 00:00:00"), false, null, null, "");

		// The input order is mixed, so the result's order comes from the resolver rather than from
		// the list given.
		List<Row2> rows = EnrollmentResolver.distinctRows(Arrays.asList(late, undated, thirdParty, early));

		// The row that is not held comes first, although its date is the latest.
		assertEquals(Arrays.asList(thirdParty, early), rows);
	}
}
