package com.lorlator.util;

import java.util.Locale;

/**
 * Conversions between the languages users choose and locales.
 */
public final class CountryLists {

	private CountryLists() {
	}

	/** The locale of a language given as a language tag (such as "en-US"); null for none. */
	public static Locale toLocale(String language) {
		// Expects BCP 47 hyphens; an underscore form such as en_US is not read as language and
		// country.
		return language == null ? null : Locale.forLanguageTag(language);
	}
}
