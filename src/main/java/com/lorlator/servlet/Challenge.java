package com.lorlator.servlet;

/**
 * The authentication scheme and realm a 401 answer asks the client to sign in with.
 */
public final class Challenge {

	private final String scheme;
	private final String realm;

	public Challenge(final String scheme, final String realm) {
		this.scheme = scheme;
		this.realm = realm;
	}

	/** The value of the WWW-Authenticate header. */
	@Override
	public String toString() {
		return realm == null ? scheme : scheme + " realm=\"" + realm.replace("\"", "\\\"") + "\"";
	}
}
