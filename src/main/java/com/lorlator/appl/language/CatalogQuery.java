package com.lorlator.appl.language;

import com.lorlator.database.QueryExecutor;

import java.sql.Connection;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the languages the system offers: by their language id, or all of those kept in the
 * system_language table.
 */
public class CatalogQuery {

	private final Connection connection;

	public CatalogQuery(final Connection connection) {
		this.connection = connection;
	}

	/**
	 * The system languages kept in the database, in the order of their ids.
	 */
	public List<SystemLanguage> findAll() {
		return QueryExecutor.queryForList("system languages", connection,
				"SELECT language_id FROM system_language ORDER BY language_id",
				rs -> new SystemLanguage(rs.getString(1)));
	}

	/**
	 * The language of the given id; null for a blank id.
	 */
	public static SystemLanguage forId(final String languageId) {
		// Blank means null, empty or only whitespace. The id is trimmed, so " en " and "en" give
		// equal languages.
		if (languageId == null || languageId.trim().isEmpty()) {
			return null;
		}
		return new SystemLanguage(languageId.trim());
	}

	/**
	 * The language a stored language id names.
	 */
	public static SystemLanguage languageOf(final String languageId) {
		return forId(languageId);
	}

	public static SystemLanguage of(final String languageId) {
		return forId(languageId);
	}

	/**
	 * The language the given tag names; null when the text is no language tag (a number, a name).
	 */
	public static SystemLanguage lookup(final String languageTag) {
		// forLanguageTag reads only hyphens, so "en_US" is checked as "en-US". A tag it cannot
		// read, such as "123", has an empty language and gives null.
		if (languageTag == null || Locale.forLanguageTag(languageTag.trim().replace('_', '-')).getLanguage().isEmpty()) {
			return null;
		}
		// The id keeps the caller's separator, so "en_US" and "en-US" give languages that are not
		// equal.
		return new SystemLanguage(languageTag.trim());
	}

	/**
	 * The system languages, those the pool permits (as language bundles) where only permitted ones are asked for.
	 */
	public List<SystemLanguage> getBundles(final com.lorlator.appl.permission.PermittedObjectPool pool, final boolean permittedOnly) {
		final List<SystemLanguage> languages = new java.util.ArrayList<SystemLanguage>();
		for (final SystemLanguage language : findAll()) {
			// When permittedOnly is false the pool is never consulted, so it may then be null.
			if (!permittedOnly || pool.isPermitted(com.lorlator.objects.ObjectType.LANGUAGE_BUNDLE, language.getId())) {
				languages.add(language);
			}
		}
		return languages;
	}

	/**
	 * The language bundle of the given language id.
	 */
	public static SystemLanguage getBundle(final String languageId) {
		return forId(languageId);
	}

	/**
	 * The language of the given locale; null for no locale or one naming no language.
	 */
	public static SystemLanguage lookup(final Locale locale) {
		// toLanguageTag gives "und" for a locale with no language. "und" reads back with an empty
		// language, so such a locale gives null.
		return locale == null ? null : lookup(locale.toLanguageTag());
	}
}
