package com.lorlator.catalog;

/**
 * The actions the session editor's links ask of the session transaction, by the code the link carries.
 */
public enum DynamicAttributeMapper {
	/**
	 * Links carry this code, not the constant's name.
	 */
	DELETE("delete");

	private final String code;

	DynamicAttributeMapper(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
