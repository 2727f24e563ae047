package com.lorlator.appl.review.action;

/**
 * What the review page of a test attempt is opened to do.
 */
public enum ReviewAction {
	/**
	 * The only value the enum has.
	 */
	VIEW_EXAM_DETAIL
}
