package com.lorlator.appl.catalog.dynamicattributes;

/**
 * The places of the catalog where attributes are shown and access to them is checked.
 */
public enum AttributeCatalog {
	/**
	 * Shares its name with AttributeGroup.ENROLLMENT_INFO, but is a separate type.
	 */
	ENROLLMENT_INFO
}
