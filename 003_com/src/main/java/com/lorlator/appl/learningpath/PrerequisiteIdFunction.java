/*
 * Maps a prerequisite to its learning id, so the batch iterator can test prerequisite lists by id
 * with contains.
 */
package com.lorlator.appl.learningpath;

import com.google.common.base.Function;
import com.google.common.collect.UnmodifiableIterator;
import com.lorlator.appl.course.Prerequisite;

class PrerequisiteIdFunction implements Function<Prerequisite, String> {

	final UnmodifiableIterator<?> owner;
	
	PrerequisiteIdFunction(final UnmodifiableIterator<?> owner) {
		this.owner= owner;
	}
	
	@Override
	public final String apply(Prerequisite input) {
		return input.getLearningId();
	}
	
	
}
