package com.lorlator.dao.content;

import com.google.common.base.Predicate;

/**
 * Passes the field of the item that has the given name.
 */
final class FieldNameMatcher implements Predicate<FieldDef> {

	final LocalizedItem<?> item;
	final String name;

	FieldNameMatcher(LocalizedItem<?> item, String name) {
		this.item = item;
		this.name = name;
	}

	@Override
	public boolean apply(FieldDef input) {
		// Exact, case-sensitive comparison; the input's name must not be null.
		return input.getName().equals(name);
	}
}
