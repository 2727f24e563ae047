package com.lorlator.view.termgrid;

import com.google.common.base.Function;

import java.sql.Timestamp;

/**
 * The date of a grid date entry, to order entries by.
 */
class DateComparator implements Function<DateEntry, Timestamp> {

	final TermGridView owner;

	DateComparator(final TermGridView owner) {
		this.owner = owner;
	}

	@Override
	public Timestamp apply(final DateEntry entry) {
		// An entry with no date gives null.
		return entry.getDate();
	}
}
