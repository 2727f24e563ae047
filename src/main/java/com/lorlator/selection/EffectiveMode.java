package com.lorlator.selection;

/**
 * Which records a query takes: only those in effect now, or any. The code is stored with the
 * records.
 */
public enum EffectiveMode {
	/**
	 * The one-letter codes are what is stored. Renaming a constant does no harm, but changing a
	 * code breaks the records already stored.
	 */
	EFFECTIVE("E"),
	ANY("A");

	private final String code;

	EffectiveMode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
