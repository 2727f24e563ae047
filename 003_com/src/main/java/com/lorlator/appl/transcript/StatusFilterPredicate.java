/*
 * Lets LocalizedEntryMapper keep child lines whose entry type and status its query's filter
 * accepts.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;

class StatusFilterPredicate implements Predicate<TranscriptLine> {
	StatusFilterPredicate(LocalizedEntryMapper mapper) {
		this.mapper = mapper;
	}

	@Override
	public final boolean apply(TranscriptLine entry) {
		return this.mapper.query.filter.apply(new CourseStatusPair(entry.entryType, entry.status));
	}

	final LocalizedEntryMapper mapper;
}
