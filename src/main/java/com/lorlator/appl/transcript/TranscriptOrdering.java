package com.lorlator.appl.transcript;

import java.util.Comparator;

/**
 * Orders of transcript entries.
 */
public final class TranscriptOrdering {

	private TranscriptOrdering() {
	}

	/**
	 * The default order of a learner's training records: by priority (1 first; entries without a
	 * priority last), then by title.
	 */
	public static Comparator<TranscriptEntry> defaultOrder() {
		// Titles compare ignoring case, so equal priorities with titles differing only in case
		// tie. Null titles go last.
		return Comparator.comparing((TranscriptEntry entry) -> entry.priority, Comparator.nullsLast(Comparator.<Integer>naturalOrder()))
				.thenComparing(TranscriptEntry::getTitle, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER));
	}
}
