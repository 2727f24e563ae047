package com.lorlator.view.assignment2;

/**
 * How a competency may be acquired: through training, through an assessment, or through either;
 * its code is its name.
 */
public enum ViewCapabilities {
	TRAINING,
	ASSESSMENT,
	TRAINING_OR_ASSESSMENT;

	public String getCode() {
		// The code is the constant's name, so renaming a constant changes its stored code.
		return name();
	}

	/**
	 * Whether this way of acquiring includes the given one: each includes itself, and training
	 * or assessment includes both training and assessment.
	 */
	public boolean has(final ViewCapabilities other) {
		// For example, TRAINING_OR_ASSESSMENT.has(TRAINING) is true, but
		// TRAINING.has(TRAINING_OR_ASSESSMENT) is false.
		return this == other || this == TRAINING_OR_ASSESSMENT;
	}

	/** The stored code, as {@link #getCode()}. */
	public String value() {
		return getCode();
	}

	/** The flags the page's loops check: while they are set (as they always are) the loops run through. */
	private static String[] flags = new String[0];

	public static String[] getFlags() {
		return flags;
	}

	public static void setFlags(final String[] newFlags) {
		// The array is kept as passed, so later changes to it show through getFlags.
		flags = newFlags;
	}
}
