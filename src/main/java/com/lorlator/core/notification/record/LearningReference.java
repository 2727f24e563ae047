package com.lorlator.core.notification.record;

/**
 * Anything that points at a learning item by its id.
 */
public interface LearningReference {

	/**
	 * In LearningRecord, the id it was built with.
	 */
	String getLearningId();
}
