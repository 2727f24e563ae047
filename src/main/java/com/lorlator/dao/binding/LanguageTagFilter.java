package com.lorlator.dao.binding;

import com.google.common.base.Predicate;

/**
 * Passes the entities of the given language tag; tags match regardless of case.
 */
final class LanguageTagFilter implements Predicate<LocalizedEntity<?>> {

	private final String languageTag;

	LanguageTagFilter(String languageTag) {
		this.languageTag = languageTag;
	}

	@Override
	public boolean apply(LocalizedEntity<?> input) {
		// A null tag passes nothing; so does an entity whose tag is null.
		return languageTag != null && languageTag.equalsIgnoreCase(input.getLanguageTag());
	}
}
