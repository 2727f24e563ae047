package com.lorlator.appl.facility;

/**
 * The kind of place a session is held at: on site, off site or online.
 */
public enum LocationType {
	/**
	 * Each value is stored and posted, so changing one stops it matching values already saved.
	 */
	ONSITE("onsite", "locationTypeOnsite"),
	OFFSITE("offsite", "locationTypeOffsite"),
	ONLINE("online", "locationTypeOnline");

	private final String value;
	private final String labelKey;

	LocationType(String value, String labelKey) {
		this.value = value;
		this.labelKey = labelKey;
	}

	/** The value the type is stored and posted as. */
	public String getValue() {
		return value;
	}

	/** The bundle key of the type's label. */
	public String getLabelKey() {
		return labelKey;
	}
}
