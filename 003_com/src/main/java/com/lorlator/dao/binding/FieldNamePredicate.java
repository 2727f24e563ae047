/*
 * Guava predicate that matches a LocalizedEntity whose title equals the stored name exactly, so a
 * null title throws.
 */
package com.lorlator.dao.binding;

import com.google.common.base.Predicate;

final class FieldNamePredicate implements Predicate<LocalizedEntity<?>> {
	final String name;

	FieldNamePredicate(String name) {
		this.name = name;
	}

	@Override
	public boolean apply(LocalizedEntity<?> input) {
		return input.getTitle().equals(name);
	}
}
