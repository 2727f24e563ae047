package com.lorlator.series.model;

/** What a learner's series record was granted through. */
public enum RecordType {
	/**
	 * This is the only constant; a new one widens what CompetencyRecord.type can hold.
	 */
	COURSE
}
