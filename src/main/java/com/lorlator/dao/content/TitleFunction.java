package com.lorlator.dao.content;

import com.google.common.base.Function;

/**
 * Maps an item to its name.
 */
final class TitleFunction implements Function<LocalizedItem<?>, String> {

	@Override
	public String apply(LocalizedItem<?> input) {
		// The name exactly as the item gives it; a null name stays null.
		return input.getName();
	}
}
