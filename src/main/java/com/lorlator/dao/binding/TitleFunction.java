package com.lorlator.dao.binding;

import com.google.common.base.Function;

/**
 * Maps an entity to its title.
 */
final class TitleFunction implements Function<LocalizedEntity<?>, String> {

	@Override
	public String apply(LocalizedEntity<?> input) {
		// This gives the title only; PairStringFunction gives the code.
		return input.getTitle();
	}
}
