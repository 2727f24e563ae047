/*
 * Keeps a line when the owning mapper's query filter accepts the line's entry type and status,
 * wrapped as a CourseStatusPair.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;

class LocalizedStatusPredicate implements Predicate<TranscriptLine> {
	LocalizedStatusPredicate(LocalizedStatusMapper mapper) {
		this.mapper = mapper;
	}

	@Override
	public final boolean apply(TranscriptLine entry) {
		return this.mapper.query.filter.apply(new CourseStatusPair(entry.entryType, entry.status));
	}

	final LocalizedStatusMapper mapper;
}
