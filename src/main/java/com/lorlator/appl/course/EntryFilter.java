package com.lorlator.appl.course;

/**
 * Which transcript entries a course list takes: the open ones, the closed ones, or only the
 * pinned ones. Stored by its value; no value means the open ones.
 */
public enum EntryFilter {
	ALL_OPENED("O"),
	CLOSED("C"),
	PINNED_ONLY("P");

	private final String value;

	EntryFilter(final String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** The filter stored under that value; ALL_OPENED for no value or an unknown one. */
	public static EntryFilter of(final String value) {
		for (EntryFilter filter : values()) {
			// The stored value is compared with the argument, so a null argument matches nothing
			// and gives ALL_OPENED.
			if (filter.value.equals(value)) {
				return filter;
			}
		}
		return ALL_OPENED;
	}

	/**
	 * Same as of(), so unknown codes also give ALL_OPENED.
	 */
	public static EntryFilter fromCode(final String value) {
		return of(value);
	}
}
