package com.lorlator.appl.enrollment;

/**
 * The kind of an enrollment request: an update of an enrollment, or enrolling again.
 */
public enum RequestType {
	/**
	 * Declaration order fixes ordinal(). Keep UPDATE first if ordinals are persisted.
	 */
	UPDATE,
	REENROLL
}
