package com.lorlator.appl.learningpath;

import com.google.common.base.Function;
import com.lorlator.appl.course.Prerequisite;

/**
 * Maps a prerequisite to its learning id.
 */
class PrerequisiteIdFunction implements Function<Prerequisite, String> {

	final PrerequisiteBatchIterator owner;
	
	PrerequisiteIdFunction(final PrerequisiteBatchIterator owner) {
		this.owner= owner;
	}
	
	@Override
	public final String apply(Prerequisite input) {
		return input.getLearningId();
	}
	
	
}
