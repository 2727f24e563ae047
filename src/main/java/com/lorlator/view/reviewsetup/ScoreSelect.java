package com.lorlator.view.reviewsetup;

/**
 * The flags that the review setup page checks while it writes its sections: whether a section
 * stops after its first part (active) and whether a reviewer role outside the known groups is
 * refused (strict). Both are off: the page writes each section whole.
 */
final class ScoreSelect {

	/**
	 * These are compile-time constants, so callers in other classes hold the value built in, and a
	 * change needs those classes rebuilt.
	 */
	private static final boolean active = false;
	private static final boolean strict = false;

	private ScoreSelect() {
	}

	static boolean isActive() {
		return active;
	}

	static boolean isStrict() {
		return strict;
	}
}
