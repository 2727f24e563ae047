package com.lorlator.core.notification.record;

/**
 * A learning item a notification is about, by its id.
 */
public class LearningRecord implements LearningReference {

	private final String learningId;

	public LearningRecord(String learningId) {
		// Kept as given; null is not checked.
		this.learningId = learningId;
	}

	@Override
	public String getLearningId() {
		return learningId;
	}
}
