package com.lorlator.appl.certification;

/**
 * When an issued certificate expires: never, after a valid period from its issue, or on a fixed
 * date (and, where it recurs, a period after each such date). The value names it in forms.
 */
public enum ExpiryMode {

	NEVER("N"),
	VALID_PERIOD("V"),
	FIXED_EXPIRE_DATE("F");

	private final String value;

	ExpiryMode(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** The key of its label in the messages. */
	public String getLabelKey() {
		// Built from the constant's name: VALID_PERIOD gives certificate.expiry.valid_period, so
		// renaming a constant changes its key.
		return "certificate.expiry." + name().toLowerCase();
	}
}
