package com.lorlator.appl.progress.model;

/**
 * Which of a learner's course items a progress view lists, by the completion of their activity.
 */
public enum CompletionFilter {

	ALL("progress.filter.all"),
	NOT_COMPLETED("progress.filter.notCompleted"),
	COMPLETED("progress.filter.completed");

	private final String labelKey;

	CompletionFilter(final String labelKey) {
		this.labelKey = labelKey;
	}

	/** The key of the filter's label in the resource bundle. */
	public String getLabelKey() {
		return labelKey;
	}

	/** The filter of the given name; ALL for a blank or unknown name. */
	public static CompletionFilter fromName(final String name) {
		for (final CompletionFilter filter : values()) {
			// Matched ignoring case. equalsIgnoreCase is false for null, so a null name also gives
			// ALL.
			if (filter.name().equalsIgnoreCase(name)) {
				return filter;
			}
		}
		return ALL;
	}
}
