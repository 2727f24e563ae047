package com.lorlator.appl.language.memory;

/**
 * The options of a translation unit written to an exchange file: its key, whether it is flagged
 * for review, its longest allowed length (0 for no limit) and whether it may hold line breaks.
 */
public final class UnitOptions {

	public final String key;
	public final boolean flagged;
	/**
	 * Zero means no length limit; the constructor takes any value without checking it.
	 */
	public final int maxLength;
	public final boolean allowsNewlines;

	public UnitOptions(String key, boolean flagged, int maxLength, boolean allowsNewlines) {
		this.key = key;
		this.flagged = flagged;
		this.maxLength = maxLength;
		this.allowsNewlines = allowsNewlines;
	}
}
