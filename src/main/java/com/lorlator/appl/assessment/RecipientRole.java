package com.lorlator.appl.assessment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Who an assessment request goes to, relative to the person reviewed.
 */
public enum RecipientRole {
	REVIEWEE("reviewee"),
	PRIMARY("primary"),
	ADDITIONAL_MANAGERS("managers"),
	PEERS("peers"),
	SUBORDINATES("subordinates");

	/**
	 * The list follows declaration order, so reordering the constants reorders the display.
	 * Callers cannot modify it.
	 */
	private static final List<RecipientRole> ORDER = Collections.unmodifiableList(Arrays.asList(values()));

	private final String code;

	RecipientRole(final String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/** The roles in the order they are shown. */
	public static List<RecipientRole> inOrder() {
		return ORDER;
	}
}
