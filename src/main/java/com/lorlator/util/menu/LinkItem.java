package com.lorlator.util.menu;

/**
 * A link of a page list: the key of its label in the message bundle and the code of the
 * transaction it opens.
 */
public class LinkItem {

	private final String labelKey;
	private final String transaction;

	/**
	 * Neither value is checked; either may be null.
	 */
	public LinkItem(final String labelKey, final String transaction) {
		this.labelKey = labelKey;
		this.transaction = transaction;
	}

	public String getLabelKey() {
		return labelKey;
	}

	public String getTransaction() {
		return transaction;
	}
}
