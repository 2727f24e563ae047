package com.lorlator.appl;

/** Whom an assignment is given to: the learners of a course, or the users selected for it. Stored by its name. */
public enum SelectionType {
	COURSE,
	SELECTED_USER;

	/**
	 * The stored value and the label key are both name(), so renaming a constant changes both.
	 */
	public String getValue() {
		return name();
	}

	/** The key of its label in the message bundle. */
	public String getLabelKey() {
		return name();
	}
}
