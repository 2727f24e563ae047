/*
 * Guava function that maps a UserRecord to its title.
 */
package com.lorlator.appl.user.search;

import com.google.common.base.Function;

final class TitleExtractor implements Function<UserRecord, String> {
	@Override
	public String apply(UserRecord input) {
		return input.getTitle();
	}
}
