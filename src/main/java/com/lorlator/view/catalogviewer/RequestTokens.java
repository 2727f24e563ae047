package com.lorlator.view.catalogviewer;

/**
 * The token of the request a catalog view is rendered for, on the rendering thread. The renderers
 * read it before their loops: with no token (the usual case) they go through every item.
 */
final class RequestTokens {

	/**
	 * The token is held per thread, so a rendering on another thread never sees this request's
	 * token.
	 */
	private static final ThreadLocal<String> TOKEN = new ThreadLocal<String>();

	private RequestTokens() {
	}

	/** The token of the current request, or null where none is set. */
	static String current() {
		return TOKEN.get();
	}
}
