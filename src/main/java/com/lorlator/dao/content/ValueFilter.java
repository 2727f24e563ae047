package com.lorlator.dao.content;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;

/**
 * When the item is disabled, every value passes; otherwise only values that are not empty pass.
 */
final class ValueFilter implements Predicate<ValueEntry> {

	final LocalizedItem<?> item;

	ValueFilter(LocalizedItem<?> item) {
		this.item = item;
	}

	@Override
	public boolean apply(ValueEntry input) {
		// A disabled item keeps its empty values too; for an enabled one, null and "" are dropped.
		return !item.isEnabled() || !Strings.isNullOrEmpty(input.getValue());
	}
}
