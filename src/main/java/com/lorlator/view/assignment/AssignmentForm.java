package com.lorlator.view.assignment;

/** The part of an assignment a page shows: its details. */
public enum AssignmentForm {
	/**
	 * The only value, so every page of this form shows the assignment's details.
	 */
	DETAILS
}
