package com.lorlator.appl.course;

import com.lorlator.appl.transcript.TranscriptEntry3;

/**
 * A change of a learner's transcript entry from its current status to the one asked for.
 */
public class StatusChange implements SortableCourse {

	private final TranscriptEntry3 entry;
	private final CourseStatus current;
	private final CourseStatus requested;

	/**
	 * Current and requested may be equal; nothing here requires them to differ.
	 */
	public StatusChange(TranscriptEntry3 entry, CourseStatus current, CourseStatus requested) {
		this.entry = entry;
		this.current = current;
		this.requested = requested;
	}

	public TranscriptEntry3 getEntry() {
		return entry;
	}

	public CourseStatus getCurrent() {
		return current;
	}

	public CourseStatus getRequested() {
		return requested;
	}

	/** Changes sort by their entry's key. */
	@Override
	public String getSortKey() {
		// A change with no entry has a null key, so sorts over these keys must accept null.
		return entry == null ? null : entry.getKey();
	}
}
