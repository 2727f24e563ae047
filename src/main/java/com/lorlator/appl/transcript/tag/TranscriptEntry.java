package com.lorlator.appl.transcript.tag;

/**
 * A tag a user has put on a catalog item: the user, the item and the tag's text.
 */
public class TranscriptEntry {

	/**
	 * All three values are fixed at construction; none is checked for null.
	 */
	private final String userId;
	private final String itemId;
	private final String tag;

	public TranscriptEntry(String userId, String itemId, String tag) {
		this.userId = userId;
		this.itemId = itemId;
		this.tag = tag;
	}

	public String getUserId() {
		return userId;
	}

	public String getItemId() {
		return itemId;
	}

	public String getTag() {
		return tag;
	}
}
