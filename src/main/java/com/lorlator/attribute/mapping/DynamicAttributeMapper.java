package com.lorlator.attribute.mapping;

/**
 * An attribute code a report column holds, with the resource key of its label ("attribute." and the code).
 */
public final class DynamicAttributeMapper {

	public static final String LABEL_PREFIX = "attribute.";

	public final String code;
	public final String labelKey;

	private DynamicAttributeMapper(String code) {
		this.code = code;
		// Built once: code "level" gives key "attribute.level", and a null code gives
		// "attribute.null".
		this.labelKey = LABEL_PREFIX + code;
	}

	public static DynamicAttributeMapper fromCode(String code) {
		return new DynamicAttributeMapper(code);
	}
}
