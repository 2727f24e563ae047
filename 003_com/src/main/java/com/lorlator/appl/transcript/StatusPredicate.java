/*
 * Keeps a line when the given query's filter accepts its entry type and status; unlike the
 * mapper-bound variants, the query is passed in directly.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;

class StatusPredicate implements Predicate<TranscriptLine> {
	StatusPredicate(TranscriptBuilder3 builder, TranscriptQuery query) {
		this.builder = builder;
		this.query = query;
	}

	@Override
	public final boolean apply(TranscriptLine entry) {
		return this.query.filter.apply(new CourseStatusPair(entry.entryType, entry.status));
	}

	final TranscriptBuilder3 builder;
	final TranscriptQuery query;
}
