package com.lorlator.series.model;

/** A learner's record in a series, with what it was granted through. */
public class CompetencyRecord {
	/**
	 * RecordType has the one constant COURSE, so type is COURSE or null.
	 */
	public final RecordType type;

	public CompetencyRecord(RecordType type) {
		this.type = type;
	}
}
