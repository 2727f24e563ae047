/*
 * Maps a UserRecord to a UserAccount from its internal id, title and masked SSN, leaving out the
 * account.
 */
package com.lorlator.appl.user.search;

import com.google.common.base.Function;
import com.lorlator.appl.user.UserAccount;

final class UserRecordMapper implements Function<UserRecord, UserAccount> {
	@Override
	public UserAccount apply(UserRecord input) {
		return new UserAccount(input.getInternalId(), input.getTitle(), input.getSsnMasked());
	}
}
