package com.lorlator.custom.form;

/**
 * The flags of the profile form's selects: none are set, so the year select lists every year.
 */
final class ControlFlags {

	private ControlFlags() {
	}

	/**
	 * Always null rather than an empty array, so callers must accept null.
	 */
	static int[] current() {
		return null;
	}
}
