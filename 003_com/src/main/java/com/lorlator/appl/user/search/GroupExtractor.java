/*
 * Guava function that maps a UserRecord to its display pid.
 */
package com.lorlator.appl.user.search;

import com.google.common.base.Function;

final class GroupExtractor implements Function<UserRecord, String> {
	@Override
	public String apply(UserRecord f) {
		return f.getDisplayPid();
	}
}
