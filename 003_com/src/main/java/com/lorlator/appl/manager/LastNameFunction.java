/*
 * Maps a UserProfile to its last name; exposed as UserProfile.LAST_NAME.
 */
package com.lorlator.appl.manager;

import com.google.common.base.Function;

final class LastNameFunction implements Function<UserProfile, String> {
	
	@Override
	public String apply(final UserProfile profile) {
		return profile.getLastName();
	}
}
