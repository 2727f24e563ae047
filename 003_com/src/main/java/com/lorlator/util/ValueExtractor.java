/*
 * Guava function returning a ChoiceItem's value; it backs ChoiceItem.VALUE_FUNCTION.
 */
package com.lorlator.util;

import com.google.common.base.Function;

final class ValueExtractor implements Function<ChoiceItem, String> {
	
	@Override
	public String apply(ChoiceItem input) {
		return input.value;
	}
}
