package com.lorlator.appl.courseentry;

import com.google.common.base.Function;
import com.lorlator.appl.equivalence.Row2;

import java.sql.Timestamp;

/**
 * The date key of an entry: its due date, null where it has none.
 */
final class DateKeyFunction implements Function<Row2, Timestamp> {

	@Override
	public Timestamp apply(Row2 input) {
		// Entries without a due date give a null key, returned as is.
		return input.getTimestamp();
	}
}
