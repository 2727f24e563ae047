package com.lorlator.appl;

/**
 * Whether a learning item's deadline is enforced: items without a policy of their own never enforce
 * one. The module index keeps the policy by its name.
 */
public enum ContextInfo {
	DO_NOT_ENFORCE_DEADLINE,
	ENFORCE_DEADLINE;

	/** The policy of the given name, as the index stores it. */
	public static ContextInfo parse(String name) {
		// Surrounding whitespace is dropped. A null name throws NullPointerException, and an
		// unknown name throws IllegalArgumentException.
		return valueOf(name.trim());
	}
}
