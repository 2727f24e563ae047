package com.lorlator.appl.catalog.dynamicattributes;

import java.sql.Connection;

/**
 * An object that offers dynamic attributes: it loads the values it holds and gives the attribute of a key with
 * its value. One that holds none keeps the defaults: nothing to load, and attributes without a value.
 */
public interface AttributeSource {

	/** Loads the attribute values this object holds. */
	default void loadAttributes(Connection connection) {
	}

	/** The attribute of the given key, with the value this object holds for it. */
	default DynamicAttribute createAttribute(String key) {
		// The default attribute has only the key: no code, no type, no value.
		return new DynamicAttribute(key, null, null);
	}

	/** Loads the attribute values this object holds (as loadAttributes). */
	default void load(Connection connection) {
		// load and getAttribute only delegate, so an implementor overrides loadAttributes and
		// createAttribute to change both.
		loadAttributes(connection);
	}

	/** The attribute of the given key with its value (as createAttribute). */
	default DynamicAttribute getAttribute(String key) {
		return createAttribute(key);
	}
}
