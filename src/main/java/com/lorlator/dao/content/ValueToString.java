package com.lorlator.dao.content;

import com.google.common.base.Function;
import com.google.common.base.Strings;

/**
 * Maps a value of the item to its text; a value without text gives an empty string.
 */
final class ValueToString implements Function<ValueEntry, String> {

	final LocalizedItem<?> item;

	ValueToString(LocalizedItem<?> item) {
		this.item = item;
	}

	@Override
	public String apply(ValueEntry input) {
		// The item is not consulted; only null is mapped to the empty string.
		return Strings.nullToEmpty(input.getValue());
	}
}
