package com.lorlator.core.index;

/**
 * The search indexes of the application, one a kind of document.
 */
public enum IndexType {
	/**
	 * An EnumSet of these, like the one IndexManager keeps, iterates in this declared order.
	 */
	USER,
	LEARNING_OBJECT,
	LO_SESSION,
	COMPETENCY,
	JOBPROFILE,
	NEWS,
	TRANSCRIPT,
	REFERENCE_RESOURCE
}
