package com.lorlator.appl.user.export;

/**
 * A record of a user export, known by its name token.
 */
class Record {

	private Token token;

	/**
	 * Returns the token as held, which starts out null.
	 */
	Token getToken() {
		return token;
	}
}
