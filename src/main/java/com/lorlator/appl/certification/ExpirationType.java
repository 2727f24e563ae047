package com.lorlator.appl.certification;

/**
 * From when the valid period of a certificate is counted: its issue, or the completion of the
 * learning it certifies. The value names it in forms.
 */
public enum ExpirationType {

	/**
	 * The values are single letters in forms; keep them distinct so each maps back to one
	 * constant.
	 */
	FROM_ISSUE("I"),
	FROM_COMPLETION("C");

	private final String value;

	ExpirationType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/** The key of its label in the messages. */
	public String getLabelKey() {
		// Built from the constant's name: FROM_ISSUE gives certificate.expiration.from_issue, so
		// renaming a constant changes its key.
		return "certificate.expiration." + name().toLowerCase();
	}
}
