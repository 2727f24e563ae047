package com.lorlator.util.tracking;

/**
 * What started the work whose time is tracked: nothing tracked, a transaction (a request) or a
 * scheduled task. The display key is the word shown for it beside the source's name.
 */
public enum TxCategory {
	UNTRACKED("untracked"),
	TX("transaction"),
	OPML("scheduled task");

	/**
	 * Shown text for the category; renaming a constant does not change it.
	 */
	public final String displayKey;

	TxCategory(String displayKey) {
		this.displayKey = displayKey;
	}
}
