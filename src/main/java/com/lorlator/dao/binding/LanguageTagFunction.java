package com.lorlator.dao.binding;

import com.google.common.base.Function;

/**
 * Maps an entity to its language tag.
 */
final class LanguageTagFunction implements Function<LocalizedEntity<?>, String> {

	@Override
	public String apply(LocalizedEntity<?> input) {
		// The tag is passed unchanged, case included.
		return input.getLanguageTag();
	}
}
