package com.lorlator.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The languages users may choose.
 */
public final class LocaleUtil2 {

	private LocaleUtil2() {
	}

	/** The locales offered, the given one first. */
	public static List<Locale> getEntries(final Locale locale) {
		final List<Locale> entries = new ArrayList<Locale>();
		entries.add(locale);
		for (Locale offered : new Locale[] { Locale.ENGLISH, Locale.FRENCH, Locale.GERMAN, Locale.ITALIAN, Locale.JAPANESE, Locale.CHINESE }) {
			// Locale.equals compares the country too, so en_US does not match ENGLISH and both
			// appear: getEntries(Locale.US) gives seven entries.
			if (!offered.equals(locale)) {
				entries.add(offered);
			}
		}
		return entries;
	}

	/** The locale of the given language tag ("en", "en_US" or "en-US"); the default locale for none. */
	public static Locale toLocale(final String language) {
		if (language == null || language.trim().isEmpty()) {
			return Locale.getDefault();
		}
		// forLanguageTag does not throw; from the first ill-formed subtag on, the rest of the tag
		// is ignored.
		return Locale.forLanguageTag(language.trim().replace('_', '-'));
	}
}
