package com.lorlator.appl.course;

/**
 * A course, or an item of one, that lists are sorted by a key of.
 */
public interface SortableCourse {

	/** The key the item is sorted by. */
	String getSortKey();

	/** The change of the entry from its current status to the requested one. */
	static SortableCourse create(com.lorlator.appl.transcript.TranscriptEntry3 entry, CourseStatus current, CourseStatus requested) {
		// Each call builds a new change, keeping the entry and both statuses as given, nulls
		// included.
		return new StatusChange(entry, current, requested);
	}
}
