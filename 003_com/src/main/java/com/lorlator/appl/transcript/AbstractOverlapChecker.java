/*
 * Lets subclasses test two timestamp ranges for overlap, treating any range that has neither a
 * start nor an end as overlapping nothing.
 */
package com.lorlator.appl.transcript;

import com.lorlator.util.Range;

import java.sql.Timestamp;

public abstract class AbstractOverlapChecker {

	protected boolean overlaps(Range<Timestamp> range1, Range<Timestamp> range2) {
		if (range1.start.isPresent() || range1.end.isPresent()) {
			if (range2.start.isPresent() || range2.end.isPresent()) {
				return range1.overlaps(range2, false);
			}
		}
		return false;
	}
	
}
