package com.lorlator.appl.certification;

/**
 * With whom a certificate is shared: the default (no label of its own), its owner's organization,
 * or everyone. The value names it in forms.
 */
public enum PermissionType {

	/**
	 * Both value and key are empty, so a blank form value stands for DEFAULT and there is no
	 * message to look up for it.
	 */
	DEFAULT("", ""),
	ORGANIZATION("O", "certificate.sharing.organization"),
	PUBLIC("P", "certificate.sharing.public");

	private final String value;
	private final String labelKey;

	PermissionType(String value, String labelKey) {
		this.value = value;
		this.labelKey = labelKey;
	}

	public String getValue() {
		return value;
	}

	/** The key of its label in the messages; empty where the value stands as its label. */
	public String getLabelKey() {
		return labelKey;
	}
}
