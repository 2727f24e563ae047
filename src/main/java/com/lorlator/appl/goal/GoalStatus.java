package com.lorlator.appl.goal;

/**
 * The status of a goal or of a progress entry on it.
 */
public enum GoalStatus {
	PENDING,
	COMPLETED;

	/**
	 * The status stored under the given name (case ignored), or null for none.
	 */
	public static GoalStatus fromString(String value) {
		if (value == null) {
			return null;
		}
		for (GoalStatus status : values()) {
			// Spaces and case are ignored, so " completed " gives COMPLETED; unknown names give
			// null.
			if (status.name().equalsIgnoreCase(value.trim())) {
				return status;
			}
		}
		return null;
	}
}
