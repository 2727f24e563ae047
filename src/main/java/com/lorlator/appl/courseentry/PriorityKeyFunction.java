package com.lorlator.appl.courseentry;

import com.google.common.base.Function;
import com.lorlator.appl.equivalence.Row2;

/**
 * The priority key of an entry: whether it is backed by an item of the tree.
 */
final class PriorityKeyFunction implements Function<Row2, Boolean> {

	@Override
	public Boolean apply(Row2 input) {
		// The boolean is boxed; it is false for entries with no backing item.
		return input.isPresent();
	}
}
