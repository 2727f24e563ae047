package com.lorlator.dao.binding;

import com.google.common.base.Function;

/**
 * Maps a job profile's bundle to its title.
 */
final class LabelExtractor implements Function<JobProfile2, String> {

	@Override
	public String apply(JobProfile2 input) {
		// The title is returned unchanged, null included.
		return input.getTitle();
	}
}
