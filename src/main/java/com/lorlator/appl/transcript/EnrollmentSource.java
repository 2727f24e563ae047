package com.lorlator.appl.transcript;

/**
 * Who made an enrollment of a transcript entry.
 */
public enum EnrollmentSource {
	/** The learner enrolled himself. */
	SELF
}
