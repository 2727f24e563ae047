/*
 * A Guava predicate that keeps the pairs whose bundle id has no entry in the given language map.
 */
package com.lorlator.appl.manager;

import com.google.common.base.Predicate;
import com.lorlator.appl.language.LanguageDescriptor;
import com.lorlator.util.Pair;

import java.util.Map;

/**
 * Keeps the (bundle id, course id) pairs whose bundle has no language described yet.
 */
public class MissingLanguagePredicate implements Predicate<Pair<String, String>> {

	private final EntryTransform transform;
	private final Map<String, LanguageDescriptor> languages;

	public MissingLanguagePredicate(EntryTransform transform, Map<String, LanguageDescriptor> languages) {
		this.transform = transform;
		this.languages = languages;
	}

	@Override
	public boolean apply(Pair<String, String> pair) {
		// Null pairs and null bundle ids are rejected, and a null map counts every bundle as
		// missing; so (b1, c1) passes unless b1 is a key of the map.
		return pair != null && pair.getFirst() != null && (languages == null || !languages.containsKey(pair.getFirst()));
	}
}
