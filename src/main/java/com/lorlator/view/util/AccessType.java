package com.lorlator.view.util;

/**
 * How a course of a learner's list is opened: in the knowledge center, launched, or not at all.
 */
public enum AccessType {
	/**
	 * CourseLinkHelper.getAccessType returns NONE only for a null course, KC only when all of its
	 * checks pass, and LAUNCH otherwise.
	 */
	KC,
	LAUNCH,
	NONE
}
