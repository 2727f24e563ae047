package com.lorlator.appl.catalog.dynamicattributes;

/**
 * The kind of value a dynamic attribute holds, and so the field that edits it.
 */
public enum AttributeType {
	FREE_TEXT("text"),
	TEXT_AREA("textarea"),
	NUMERIC("numeric"),
	DATE("date"),
	CHECKBOX("checkbox"),
	DROP_DOWN("dropdown"),
	MULTI_SELECT("multiselect"),
	FILE("file"),
	MODULE("module");

	private final String code;

	AttributeType(final String code) {
		this.code = code;
	}

	/** The code the type is stored under. */
	public String getCode() {
		return code;
	}

	/**
	 * The type with that code or name (case ignored); FREE_TEXT for any other text.
	 */
	public static AttributeType fromString(final String text) {
		for (AttributeType type : values()) {
			if (type.code.equalsIgnoreCase(text) || type.name().equalsIgnoreCase(text)) {
				return type;
			}
		}
		return FREE_TEXT;
	}
}
