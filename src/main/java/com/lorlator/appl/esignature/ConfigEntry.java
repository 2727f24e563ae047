package com.lorlator.appl.esignature;

/**
 * The form's entry of one e-signature setting: whether it is on (a SignatureStatus code, blank
 * when not chosen) and its value.
 */
public class ConfigEntry {

	private final String enabled;
	private final String value;

	/**
	 * Both values are kept as given; enabled may be blank where nothing was chosen.
	 */
	public ConfigEntry(String enabled, String value) {
		this.enabled = enabled;
		this.value = value;
	}

	public String getEnabled() {
		return enabled;
	}

	public String getValue() {
		return value;
	}
}
