package com.lorlator.custom.form;

/**
 * The flags of the profile form: none are set.
 */
final class FormFlags {

	private FormFlags() {
	}

	/**
	 * Always null rather than an empty array, so callers must accept null.
	 */
	static int[] get() {
		return null;
	}
}
