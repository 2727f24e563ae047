/*
 * Orders Timestamps chronologically, with null placed before any non-null value.
 */
package com.lorlator.util.order;

import java.sql.Timestamp;
import java.util.Comparator;

public class TimestampComparator implements Comparator<Timestamp> {
	
	@Override
	public int compare(Timestamp first, Timestamp second) {
		if (first == null && second == null) {
			return(0);
		}
		if (first != null && second == null) {
			return(1);
		}
		// Only first can be null here, since the both-null case returned above, so first sorts
		// lower.
		if (first == null) {
			return(-1);
		}
		return(first.compareTo(second));
	}

}
