package com.lorlator.appl.appraisal;

/**
 * A change made in an appraisal's review: the reviewed item (by id) and the value it was given.
 */
public class ReviewChange {

	private final String itemId;
	private final String value;

	public ReviewChange(String itemId, String value) {
		this.itemId = itemId;
		this.value = value;
	}

	public String getItemId() {
		return itemId;
	}

	public String getValue() {
		return value;
	}
}
