package com.lorlator.view.completion;

/**
 * How a competency is acquired: through training alone, or through training or an assessment.
 */
public enum AcquireMethod {
	TRAINING,
	TRAINING_OR_ASSESSMENT;

	/** The value stored for the method. */
	public String code() {
		// The stored code is the constant's name, so renaming a constant changes what is stored.
		return name();
	}
}
