package com.lorlator.appl.catalog.dynamicattributes;

/**
 * The kind of record the values of a search's dynamic attributes are matched against.
 */
public enum AttributeTargetType {

	/**
	 * The only kind, so search values are always matched against modules.
	 */
	MODULE
}
