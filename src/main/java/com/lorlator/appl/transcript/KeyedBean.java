package com.lorlator.appl.transcript;

/**
 * A bean known by its name.
 */
class KeyedBean {

	/**
	 * The name is null until set; nothing checks it.
	 */
	String name;
}
