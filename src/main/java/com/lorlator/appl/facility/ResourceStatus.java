package com.lorlator.appl.facility;

/**
 * The status of the booking of a session's resources: not known yet, requested or confirmed.
 */
public enum ResourceStatus {
	/**
	 * Values are stored and posted, so each must stay distinct and unchanged; labels come from the
	 * bundle by key.
	 */
	UNKNOWN("", "resourceStatusUnknown"),
	REQUESTED("R", "resourceStatusRequested"),
	CONFIRMED("C", "resourceStatusConfirmed");

	private final String value;
	private final String labelKey;

	ResourceStatus(String value, String labelKey) {
		this.value = value;
		this.labelKey = labelKey;
	}

	/** The value the status is stored and posted as. */
	public String getValue() {
		return value;
	}

	/** The bundle key of the status's label. */
	public String getLabelKey() {
		return labelKey;
	}
}
