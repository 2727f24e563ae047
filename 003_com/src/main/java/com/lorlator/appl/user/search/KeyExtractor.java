/*
 * Guava function that maps a User to its key string.
 */
package com.lorlator.appl.user.search;

import com.google.common.base.Function;

final class KeyExtractor implements Function<User, String> {
	@Override
	public String apply(User input) {
		return input.getKey();
	}
}
