package com.lorlator.dao.content;

import com.google.common.base.Function;
import com.lorlator.util.Pair;

import java.util.Locale;

/**
 * Maps an item to its key and locale.
 */
final class LocalePairFunction implements Function<LocalizedItem<?>, Pair<String, Locale>> {

	@Override
	public Pair<String, Locale> apply(LocalizedItem<?> input) {
		// Returns the item's own pair; nothing is built here.
		return input.getLocalePair();
	}
}
