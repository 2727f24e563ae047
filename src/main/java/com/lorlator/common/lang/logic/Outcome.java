package com.lorlator.common.lang.logic;

/**
 * A truth value that may also be unknown, e.g. where no row was found to decide it.
 */
public enum Outcome {
	TRUE,
	FALSE,
	/**
	 * fromBoolean never yields UNKNOWN; it must be chosen explicitly.
	 */
	UNKNOWN;

	/** TRUE for true, FALSE for false; never UNKNOWN. */
	public static Outcome fromBoolean(final boolean value) {
		return value ? TRUE : FALSE;
	}
}
