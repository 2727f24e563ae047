package com.lorlator.reminder.mail;

/**
 * Where the new expiry of a renewed competency is counted from: the completion of the module that
 * renewed it, or the expiry of the previous grant.
 */
public enum StatusFilter {
	/**
	 * The stored string differs from the constant name. Persist getValue(), not name().
	 */
	FROM_MODULE_COMPLETION_DATE("MODULE_COMPLETION"),
	FROM_PREVIOUS_EXPIRATION_DATE("PREVIOUS_EXPIRATION");

	private final String value;

	StatusFilter(String value) {
		this.value = value;
	}

	/** The value the choice is stored under. */
	public String getValue() {
		return value;
	}
}
