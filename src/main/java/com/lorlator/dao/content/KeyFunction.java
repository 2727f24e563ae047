package com.lorlator.dao.content;

import com.google.common.base.Function;

/**
 * Maps an item to its key.
 */
final class KeyFunction implements Function<LocalizedItem<?>, String> {

	@Override
	public String apply(LocalizedItem<?> input) {
		// Returns the key as held; a null key passes through.
		return input.getKey();
	}
}
