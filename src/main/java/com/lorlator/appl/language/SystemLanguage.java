package com.lorlator.appl.language;

import com.lorlator.util.Descriptor;
import com.lorlator.util.LabelValue;

import java.util.Locale;

/**
 * A language the system offers content in, identified by its language tag ("en", "en-US").
 * A generic language names only the language; a sub-language adds a country to it.
 */
public class SystemLanguage implements Descriptor, LabelValue {

	private final String id;
	private final Locale locale;

	/**
	 * The id must not be null: replace is called on it.
	 */
	public SystemLanguage(final String id) {
		this.id = id;
		// The underscore is swapped because forLanguageTag reads only hyphens. The id is kept as
		// given, so "en_US" and "en-US" share a locale yet are not equal.
		this.locale = Locale.forLanguageTag(id.replace('_', '-'));
	}

	public String getId() {
		return id;
	}

	public boolean isGenericLanguage() {
		// A tag forLanguageTag cannot read also has an empty country, so it counts as generic.
		return locale.getCountry().isEmpty();
	}

	/**
	 * Whether this language is a country variant of the given generic language.
	 */
	public boolean isSubLangugeOf(final SystemLanguage generic) {
		// "en-US" is a sub-language of "en" but not of "en-GB" or "fr". "en" is not a sub-language
		// of itself.
		return generic != null && generic.isGenericLanguage() && !isGenericLanguage()
				&& locale.getLanguage().equals(generic.locale.getLanguage());
	}

	/**
	 * The name of the language with its country, in the given locale.
	 */
	@Override
	public String localize(final Locale displayLocale) {
		return locale.getDisplayName(displayLocale);
	}

	/**
	 * The name of the language without its country, in the given locale.
	 */
	public String getDisplayLanguageOnly(final Locale displayLocale) {
		return locale.getDisplayLanguage(displayLocale);
	}

	@Override
	public boolean equals(final Object o) {
		// Equality and hash use the id alone, not the parsed locale.
		return o instanceof SystemLanguage && id.equals(((SystemLanguage) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
