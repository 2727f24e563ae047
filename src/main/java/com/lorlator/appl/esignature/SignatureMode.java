package com.lorlator.appl.esignature;

/**
 * How an organization's e-signature settings are chosen: taken from its parent organization.
 */
public enum SignatureMode {

	INHERIT("inherit");

	/**
	 * The text form of the mode, e.g. "inherit".
	 */
	private final String code;

	private SignatureMode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
