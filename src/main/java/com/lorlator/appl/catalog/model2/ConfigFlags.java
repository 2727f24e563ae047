package com.lorlator.appl.catalog.model2;

import java.io.Serializable;

/**
 * A named line item of an order detail, kept by name in the order.
 */
public class ConfigFlags implements Serializable {

	/**
	 * Kept at 1 so serialized copies stay readable; change it when the fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	private final String name;

	public ConfigFlags(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Reads the field directly. A null item throws NullPointerException.
	 */
	static String nameOf(ConfigFlags item) {
		return item.name;
	}
}
