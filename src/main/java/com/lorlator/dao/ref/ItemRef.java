package com.lorlator.dao.ref;

/**
 * A reference to an item by its code; reminders are bound to such references.
 */
public interface ItemRef {

	/**
	 * Reminders are bound to an item through this code.
	 */
	String getCode();
}
