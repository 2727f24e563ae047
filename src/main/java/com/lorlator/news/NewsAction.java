package com.lorlator.news;

/**
 * A change of an article's targets that a request leaves pending in the user's session for the
 * news editor; the editor performs it instead of drawing its page.
 */
interface NewsAction {

	/**
	 * Runs at most once per pending action: reading it from the session removes it.
	 */
	void perform(NewsRequest request);
}
