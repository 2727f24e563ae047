package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.lorlator.util.DateRange;
import com.lorlator.util.Pair;

import java.sql.Timestamp;
import java.util.Map;

/**
 * Turns an entry of a date range and its offering id into a pair of the two.
 */
final class RangeEntryToPair implements Function<Map.Entry<DateRange<Timestamp>, String>, Pair<DateRange<Timestamp>, String>> {

	final OverlapDetector owner;

	RangeEntryToPair(OverlapDetector owner) {
		this.owner = owner;
	}

	@Override
	public Pair<DateRange<Timestamp>, String> apply(Map.Entry<DateRange<Timestamp>, String> entry) {
		// The range becomes the pair's first element and the offering id its second.
		return Pair.of(entry.getKey(), entry.getValue());
	}
}
