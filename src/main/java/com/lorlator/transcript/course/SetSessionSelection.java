package com.lorlator.transcript.course;

/**
 * The transaction that sets the session a learner selected for an enrollment; forms name it by
 * its code (the transaction registry's code of a class is its simple name).
 */
public final class SetSessionSelection {

	/** The code forms post to. */
	public static final String TX_CODE = "SetSessionSelection";

	/**
	 * Not meant to be created. Renaming the class changes the code that forms must post.
	 */
	private SetSessionSelection() {
	}
}
