package com.lorlator.appl.content.grading.model;

/**
 * A choice a respondent selected in an answer: the item chosen, the value given it and the
 * detail written beside it.
 */
public final class LinkedRecord {

	/**
	 * All three values are set once and kept as given. Nothing checks them for null.
	 */
	private final String itemId;
	private final String value;
	private final String detail;

	public LinkedRecord(final String itemId, final String value, final String detail) {
		this.itemId = itemId;
		this.value = value;
		this.detail = detail;
	}

	public String getItemId() {
		return itemId;
	}

	public String getValue() {
		return value;
	}

	public String getDetail() {
		return detail;
	}
}
