/*
 * Drops ADMINISTRATIVE_ENTRY and SHARED lines, as NotAdministrativeOrSharedFilter does;
 * FilteredEntryMapper creates one of these for each line it renders.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.CourseStatus;

class NotAdministrativeOrSharedPredicate implements Predicate<TranscriptLine> {
	NotAdministrativeOrSharedPredicate(FilteredEntryMapper mapper) {
		this.mapper = mapper;
	}

	@Override
	public final boolean apply(TranscriptLine entry) {
		return ((entry.entryType != CourseStatus.ADMINISTRATIVE_ENTRY) && (entry.entryType != CourseStatus.SHARED));
	}

	final FilteredEntryMapper mapper;
}
