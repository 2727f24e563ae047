package com.lorlator.appl.enrollment;

/** Whether a session's enrollment deadline refuses late enrollments or only advises. */
public enum DeadlinePolicy {
	ENFORCED,
	ADVISORY;

	public boolean isEnforced() {
		// Only ENFORCED refuses late enrollments; ADVISORY is the default a session starts with.
		return this == ENFORCED;
	}
}
