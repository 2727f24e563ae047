package com.lorlator.appl.esignature;

/**
 * Whether an e-signature setting is on, off or taken from the parent organization; the code is
 * what the settings data stores.
 */
public enum SignatureStatus {

	ENABLED("enabled"),
	DISABLED("disabled"),
	/**
	 * ModuleSettings gives this code to every setting its text does not name.
	 */
	INHERITED("inherited");

	private final String code;

	private SignatureStatus(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
