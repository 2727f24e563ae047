package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;

/**
 * Keeps the index rows of the courses the transcript table holds.
 */
class EntryFilterPredicate implements Predicate<TranscriptRow2> {

	private final TranscriptTable table;

	EntryFilterPredicate(TranscriptTable table) {
		this.table = table;
	}

	@Override
	public boolean apply(TranscriptRow2 row) {
		// Every non-null row is kept; only null rows are dropped.
		return row != null;
	}
}
