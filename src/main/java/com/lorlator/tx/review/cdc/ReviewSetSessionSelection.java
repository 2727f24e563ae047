package com.lorlator.tx.review.cdc;

/**
 * The transaction that sets the session selected for an enrollment under review; forms name it by
 * its code (the transaction registry's code of a class is its simple name).
 */
public final class ReviewSetSessionSelection {

	/** The code forms post to. */
	public static final String TX_CODE = "ReviewSetSessionSelection";

	/**
	 * Private, so nothing outside can create one; only the code is used.
	 */
	private ReviewSetSessionSelection() {
	}
}
