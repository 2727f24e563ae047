package com.lorlator.appl.catalog;

/** How the dates of a catalog item are shown: the dates with their comment, or the comment only. */
public enum CommentMode {
	DATE_COMMENT,
	/**
	 * Shows the comment alone, without the item's dates.
	 */
	COMMENT_ONLY
}
