package com.lorlator.appl.catalog.dynamicattributes;

import java.sql.Connection;

/**
 * An object that holds values of dynamic attributes: it loads them and gives the one of a code.
 */
public interface DynamicAttributeHolder {

	/** The attribute of the given code, with the value this object holds for it. */
	DynamicAttribute2 attributeFor(String code);

	/** Loads the values this object holds. */
	void load(Connection connection);
}
