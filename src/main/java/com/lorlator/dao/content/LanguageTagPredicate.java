package com.lorlator.dao.content;

import com.google.common.base.Predicate;

/**
 * Passes the items of the given language tag (kept as their description); tags match regardless of case.
 */
final class LanguageTagPredicate implements Predicate<LocalizedItem<?>> {

	private final String languageTag;

	LanguageTagPredicate(String languageTag) {
		this.languageTag = languageTag;
	}

	@Override
	public boolean apply(LocalizedItem<?> input) {
		// A null tag passes nothing; a null description fails too, since equalsIgnoreCase(null) is
		// false.
		return languageTag != null && languageTag.equalsIgnoreCase(input.getDescription());
	}
}
