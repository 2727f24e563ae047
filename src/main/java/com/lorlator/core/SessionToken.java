package com.lorlator.core;

import java.io.Serializable;

/**
 * Marks an HTTP session as one that may read the site's protected files: it holds the ID of the
 * session it was issued to, so that a token carried over into another session is not honoured.
 */
public final class SessionToken implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The ID is set once at issue and never changed. Null is not rejected.
	 */
	private final String sessionId;

	public SessionToken(final String sessionId) {
		this.sessionId = sessionId;
	}

	/** The ID of the session the token was issued to. */
	public String sessionId() {
		return sessionId;
	}
}
