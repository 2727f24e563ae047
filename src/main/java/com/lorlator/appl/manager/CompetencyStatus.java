package com.lorlator.appl.manager;

/**
 * Where a user stands with a competency or a learning module: complete, complete but at risk of
 * running out, or not complete.
 */
public enum CompetencyStatus {
	COMPLETED,
	COMPLETION_AT_RISK,
	NOT_COMPLETE;

	private static final String BUNDLE_PREFIX = "competency.status.";

	/** The key of the status's label in the message bundle. */
	public String getLabelKey() {
		// For example, COMPLETION_AT_RISK gives "competency.status.completion_at_risk".
		return BUNDLE_PREFIX + name().toLowerCase();
	}

	/** The CSS class a page shows the status with, as course statuses do: the name in lower case. */
	public String getCssClass() {
		// For example, COMPLETION_AT_RISK gives "completionatrisk".
		return name().toLowerCase().replace("_", "");
	}
}
