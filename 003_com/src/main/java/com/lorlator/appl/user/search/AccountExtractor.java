/*
 * Guava function that maps a UserRecord to its UserName by delegating to toNameRecord.
 */
package com.lorlator.appl.user.search;

import com.google.common.base.Function;
import com.lorlator.appl.user.name.UserName;

final class AccountExtractor implements Function<UserRecord, UserName> {
	@Override
	public UserName apply(UserRecord input) {
		return input.toNameRecord();
	}
}
