/*
 * Guava function that returns an account's login; UserAccount exposes one shared instance as
 * loginOf.
 */
package com.lorlator.appl.user;

import com.google.common.base.Function;

final class LoginExtractor implements Function<UserAccount, String> {

	@Override
	public String apply(final UserAccount input) {
		return input.getLogin();
	}

}
