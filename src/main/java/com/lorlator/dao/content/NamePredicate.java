/*
 * Passes a localized item only when its name equals the given name exactly, case included.
 */
package com.lorlator.dao.content;

import com.google.common.base.Predicate;

/**
 * Matches on exact, case-sensitive name.
 */
final class NamePredicate implements Predicate<LocalizedItem<?>> {

	private final String name;

	NamePredicate(String name) {
		this.name = name;
	}

	@Override
	public boolean apply(LocalizedItem<?> input) {
		return input.getName().equals(name);
	}
}
