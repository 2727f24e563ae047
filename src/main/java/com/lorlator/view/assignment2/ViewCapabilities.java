package com.lorlator.view.assignment2;

/**
 * How a competency may be acquired: through training, through an assessment, or through either,
 * by the code stored with the requirement.
 */
public enum ViewCapabilities {
	TRAINING("T"),
	ASSESSMENT("A"),
	TRAINING_OR_ASSESSMENT("TA");

	private final String code;

	ViewCapabilities(final String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Whether this way of acquiring includes the given one: each includes itself, and training
	 * or assessment includes both training and assessment.
	 */
	public boolean has(final ViewCapabilities other) {
		return this == other || this == TRAINING_OR_ASSESSMENT;
	}

	/** The stored code, as {@link #getCode()}. */
	public String value() {
		return code;
	}
}
