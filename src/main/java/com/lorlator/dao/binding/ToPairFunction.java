package com.lorlator.dao.binding;

import com.google.common.base.Function;
import com.lorlator.util.Pair;

import java.util.Locale;

/**
 * Maps an entity to its code and locale.
 */
final class ToPairFunction implements Function<LocalizedEntity<?>, Pair<String, Locale>> {

	@Override
	public Pair<String, Locale> apply(LocalizedEntity<?> input) {
		// Code and locale come together from the entity's toPair.
		return input.toPair();
	}
}
