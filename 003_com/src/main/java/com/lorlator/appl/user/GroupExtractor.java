/*
 * Guava function that returns an account's group; UserAccount exposes one shared instance as
 * groupOf.
 */
package com.lorlator.appl.user;

import com.google.common.base.Function;

final class GroupExtractor implements Function<UserAccount, String> {

	@Override
	public String apply(final UserAccount input) {
		return input.getGroup();
	}

}
