/*
 * Guava function that returns an account's email; UserAccount exposes one shared instance as
 * emailOf.
 */
package com.lorlator.appl.user;

import com.google.common.base.Function;

final class EmailExtractor implements Function<UserAccount, String> {

	@Override
	public String apply(final UserAccount input) {
		return input.getEmail();
	}

}
