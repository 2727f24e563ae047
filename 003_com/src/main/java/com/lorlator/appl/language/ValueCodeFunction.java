/*
 * Function that maps a learning reference to its learning id, read straight from the reference.
 */
package com.lorlator.appl.language;

import com.google.common.base.Function;

class ValueCodeFunction implements Function<LearningReference, String> {
	final LocaleMapper owner;

	ValueCodeFunction(LocaleMapper owner) {
		this.owner = owner;
	}

	@Override
	public String apply(LearningReference reference) {
		return reference.getLearningId();
	}
}
