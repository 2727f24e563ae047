package com.lorlator.dao.content;

import com.google.common.base.Function;

/**
 * Maps a job profile's bundle to its title.
 */
final class JobProfileNameFunction implements Function<JobProfileContent, String> {

	@Override
	public String apply(JobProfileContent input) {
		// Returns the title as held, unchanged, as the bundle's name.
		return input.getTitle();
	}
}
