package com.lorlator.reminder.mail;

/**
 * An item a text search found, listed and sorted by its code.
 */
public class ItemRecord {

	/**
	 * The class does not implement Comparable, so callers sort on this field.
	 */
	public final String code;

	public ItemRecord(final String code) {
		this.code = code;
	}
}
