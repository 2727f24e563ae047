/*
 * Guava function that returns an account's alias; UserAccount exposes one shared instance as
 * aliasOf.
 */
package com.lorlator.appl.user;

import com.google.common.base.Function;

final class AliasExtractor implements Function<UserAccount, String> {

	@Override
	public String apply(final UserAccount input) {
		return input.getAlias();
	}

}
