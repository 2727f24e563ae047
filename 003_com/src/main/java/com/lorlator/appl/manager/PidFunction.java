/*
 * Maps a UserProfile to its pid; exposed as UserProfile.PID.
 */
package com.lorlator.appl.manager;

import com.google.common.base.Function;

final class PidFunction implements Function<UserProfile, String> {
		@Override
		public String apply(final UserProfile profile) {
			return profile.getPid();
		}
}
