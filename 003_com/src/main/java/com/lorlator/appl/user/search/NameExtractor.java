/*
 * Guava function that maps a UserRecord to its internal id.
 */
package com.lorlator.appl.user.search;

import com.google.common.base.Function;

final class NameExtractor implements Function<UserRecord, String> {
	@Override
	public String apply(UserRecord input) {
		return input.getInternalId();
	}
}
