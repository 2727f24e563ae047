package com.lorlator.appl.user;

/**
 * Page sizes of a listing; ALL shows every row on one page.
 */
public enum PagingMode {
	ALL(Integer.MAX_VALUE);

	private final int value;

	PagingMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** The mode of the given page size; ALL for a size no mode has. */
	public static PagingMode of(int value) {
		for (PagingMode mode : values()) {
			if (mode.value == value) {
				return mode;
			}
		}
		// A size no constant has falls back to ALL, so an unknown size shows every row.
		return ALL;
	}
}
