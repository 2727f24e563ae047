/*
 * Maps a UserProfile to its course status; exposed as UserProfile.COURSE.
 */
package com.lorlator.appl.manager;

import com.google.common.base.Function;

final class CourseFunction implements
		Function<UserProfile, com.lorlator.appl.course.CourseStatus> {
		
		@Override
		public com.lorlator.appl.course.CourseStatus apply(final UserProfile profile) {
			return profile.getCourse();
		}
		
	}
