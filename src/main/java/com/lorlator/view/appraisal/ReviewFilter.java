package com.lorlator.view.appraisal;

/**
 * Which items of a review are shown: all, or only those changed in the review.
 */
public enum ReviewFilter {
	ALL,
	CHANGED;

	/** The filter of the given name (case ignored); all items where the name is none of them. */
	public static ReviewFilter fromName(String name) {
		for (ReviewFilter filter : values()) {
			if (filter.name().equalsIgnoreCase(name)) {
				return filter;
			}
		}
		return ALL;
	}

	/** Whether an item of the review is shown, given whether it was changed. */
	public boolean shows(boolean changed) {
		// ALL shows everything; CHANGED shows only changed items.
		return this == ALL || changed;
	}
}
