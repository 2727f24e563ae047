package com.lorlator.appl.assessment.review;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The part a participant takes in a review: the person reviewed, the primary reviewer, and the
 * further groups asked for ratings.
 */
public enum ParticipantRole {
	REVIEWEE,
	PRIMARY,
	PEERS,
	SUBORDINATES,
	ADDITIONAL_MANAGERS;

	/**
	 * Built from values(), so the constants' declaration order is the display order; reordering
	 * them reorders the ratings.
	 */
	private static final List<ParticipantRole> ORDERED = Collections.unmodifiableList(Arrays.asList(values()));

	/**
	 * The roles in the order their ratings are shown: the person reviewed first, then the
	 * primary reviewer, then the further groups.
	 */
	public static List<ParticipantRole> ordered() {
		return ORDERED;
	}

	/** The code the forms name the role's fields by: its name. */
	public String getCode() {
		// Renaming a constant renames the form fields that carry its code.
		return name();
	}
}
