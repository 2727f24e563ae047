package com.lorlator.custom.datefield;

/**
 * The flag of the profile form: not set, so existing users see both messages and the year list
 * holds only its first entries.
 */
final class FeatureFlags {

	/**
	 * Private and empty, so the class is never instantiated and only isEnabled is used.
	 */
	private FeatureFlags() {
	}

	/**
	 * Returns a constant false, so every caller takes the unflagged path.
	 */
	static boolean isEnabled() {
		return false;
	}
}
