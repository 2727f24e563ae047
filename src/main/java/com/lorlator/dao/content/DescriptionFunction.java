package com.lorlator.dao.content;

import com.google.common.base.Function;

/**
 * Maps an item to its description, the language tag it is kept in.
 */
final class DescriptionFunction implements Function<LocalizedItem<?>, String> {

	@Override
	public String apply(LocalizedItem<?> input) {
		// Returns the description as held, null included, with no case folding.
		return input.getDescription();
	}
}
