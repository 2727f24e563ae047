package com.lorlator.appl.allocation;

/**
 * How a navigation module shows: never offered, shown where it is enabled, or hidden.
 */
public enum Visibility {
	ALWAYS_DISABLED,
	/**
	 * Whether a DYNAMIC module shows depends on where it is enabled.
	 */
	DYNAMIC,
	HIDDEN
}
