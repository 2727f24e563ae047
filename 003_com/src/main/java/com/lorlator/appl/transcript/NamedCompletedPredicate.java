/*
 * Keeps a line whose entry type and status pass the status filter from buildStatusFilter(true) and
 * whose code equals the given code, which must be non-null.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;

class NamedCompletedPredicate implements Predicate<TranscriptLine> {
	NamedCompletedPredicate(TranscriptBuilder3 builder, String code) {
		this.builder = builder;
		this.code = code;
	}

	@Override
	public final boolean apply(TranscriptLine entry) {
		return (TranscriptQuery.buildStatusFilter(true).apply(new CourseStatusPair(entry.entryType, entry.status))
				&& this.code.equals(entry.code));
	}

	final TranscriptBuilder3 builder;
	final String code;
}
