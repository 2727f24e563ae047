package com.lorlator.appl.access;

/**
 * How far a user may see or change something; the ordinal is the level.
 */
public enum AccessLevel {
	/**
	 * Order matters: ordinals 0, 1 and 2 are the levels AccessRights stores.
	 */
	NO_ACCESS,
	READ_ONLY,
	UNRESTRICTED;

	/** The level with that number; levels above the highest count as UNRESTRICTED, below 0 as NO_ACCESS. */
	public static AccessLevel fromLevel(final int level) {
		if (level <= 0) {
			return NO_ACCESS;
		}
		// Example: 1 gives READ_ONLY; 2 and 7 give UNRESTRICTED, so the index never leaves
		// values().
		return level >= UNRESTRICTED.ordinal() ? UNRESTRICTED : values()[level];
	}

	/** As fromLevel; no level at all counts as NO_ACCESS. */
	public static AccessLevel fromValue(final Integer level) {
		return level == null ? NO_ACCESS : fromLevel(level);
	}
}
