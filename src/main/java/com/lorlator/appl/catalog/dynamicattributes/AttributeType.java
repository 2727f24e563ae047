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
			// Matches either the stored code or the constant name, e.g. "dropdown" or "DROP_DOWN".
			// Null or unknown text gives FREE_TEXT.
			if (type.code.equalsIgnoreCase(text) || type.name().equalsIgnoreCase(text)) {
				return type;
			}
		}
		return FREE_TEXT;
	}

	/**
	 * The search criterion of an attribute of this type, its value preset from the factory (else the default value);
	 * none for a file attribute, nor for an inactive attribute unless inactive ones are included.
	 */
	public com.lorlator.appl.search.criteria.DynamicAttributeCriteria<DynamicAttribute> createCriteria(final DynamicAttribute attribute,
			final com.lorlator.appl.search.criteria.CriteriaMap factory, final boolean includeInactive, final String defaultValue,
			final AttributeScope scope, final com.lorlator.dao.appl.search.SearchOptions options, final AttributeTargetType target) {
		// File attributes never become criteria; inactive ones do only when includeInactive is
		// set.
		if (this == FILE || (!includeInactive && !attribute.isActive())) {
			return null;
		}
		final com.lorlator.appl.search.criteria.DynamicAttributeCriteria<DynamicAttribute> criteria =
				new com.lorlator.appl.search.criteria.DynamicAttributeCriteria<DynamicAttribute>(attribute, options);
		// The preset is looked up by attribute id. A missing factory or entry falls back to
		// defaultValue, which may itself be null.
		final DynamicAttribute2 preset = factory == null ? null : factory.getCriteriaByName().get(attribute.getAttributeId());
		criteria.setSelectedValue(preset != null ? preset.getValue() : defaultValue);
		return criteria;
	}
}
