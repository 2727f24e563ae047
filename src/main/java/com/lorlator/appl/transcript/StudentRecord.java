package com.lorlator.appl.transcript;

import com.lorlator.util.DateRange;

import java.sql.Timestamp;

/**
 * The base of the checks whether offerings overlap in time.
 */
public abstract class StudentRecord {

	/**
	 * A range with neither start nor end given never overlaps; both ranges need at least one bound
	 * before the range test runs. Ranges that only touch do not overlap.
	 */
	protected boolean overlaps(DateRange<Timestamp> range1, DateRange<Timestamp> range2) {
		// Neither range may itself be null; only their bounds may be absent.
		if (range1.start.isPresent() || range1.end.isPresent()) {
			if (range2.start.isPresent() || range2.end.isPresent()) {
				return range1.overlaps(range2, false);
			}
		}
		return false;
	}
}
