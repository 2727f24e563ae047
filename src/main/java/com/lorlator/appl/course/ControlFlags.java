package com.lorlator.appl.course;

/**
 * What a prerequisite check of a course finds: all prerequisites met, or some still needed.
 */
public enum ControlFlags {
	/**
	 * A check ends in one of these two; there is no partial result.
	 */
	PREREQUISITES_MET,
	PREREQUISITES_NEEDED
}
