package com.lorlator.custom.porsche.transcript.validation;

/**
 * The outcome of validating a certification entry against the learner's transcript.
 */
public enum ValidationStatus {
	/**
	 * Stored by name in certification_records.status and read back with valueOf, so renaming a
	 * constant stops stored rows from reading.
	 */
	VALID,
	INVALID
}
