package com.lorlator.appl.transcript;

import com.google.common.base.Function;
import com.lorlator.util.Pair;
import com.lorlator.util.Range;

import java.sql.Timestamp;
import java.util.Map;

/**
 * Turns an entry of a range and its owning id into a pair of the two.
 */
final class EntryToPairFunction implements Function<Map.Entry<Range<Timestamp>, String>, Pair<Range<Timestamp>, String>> {

	final OverlapGrouper owner;

	EntryToPairFunction(OverlapGrouper owner) {
		this.owner = owner;
	}

	@Override
	public Pair<Range<Timestamp>, String> apply(Map.Entry<Range<Timestamp>, String> entry) {
		// The entry's key becomes the pair's first element and its value the second.
		return Pair.of(entry.getKey(), entry.getValue());
	}
}
