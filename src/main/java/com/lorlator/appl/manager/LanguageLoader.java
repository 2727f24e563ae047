package com.lorlator.appl.manager;

import com.lorlator.appl.language.CatalogQuery;
import com.lorlator.appl.language.LanguageDescriptor;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.appl.transcript.HistoryDescriptor;
import com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData;
import com.lorlator.dao.transcript.EnrollmentDao;

import java.sql.Connection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Loads a user's training history and describes the languages of its entries.
 */
final class LanguageLoader {

	private LanguageLoader() {
	}

	/** The user's training history, the history of each course by course id. */
	static Map<String, UserTrainingHistoryDescriptorData> loadDescriptors(Connection connection, String userId) {
		return new EnrollmentDao(connection).loadByUser(userId, null);
	}

	/**
	 * The languages of the history's entries, by bundle id: those the system offers (table system_language).
	 */
	static Map<String, LanguageDescriptor> mapLanguages(Connection connection, Map<String, UserTrainingHistoryDescriptorData> histories) {
		// The offered language ids, collected once so that each history entry is checked against a
		// set.
		Set<String> offered = new HashSet<String>();
		for (SystemLanguage language : new CatalogQuery(connection).findAll()) {
			offered.add(language.getId());
		}
		Map<String, LanguageDescriptor> languages = new LinkedHashMap<String, LanguageDescriptor>();
		for (UserTrainingHistoryDescriptorData history : histories.values()) {
			for (HistoryDescriptor descriptor : history.map.values()) {
				// An entry without a bundle id or language, or whose language the system doesn't
				// offer, gets no description. MissingLanguagePredicate then sees its bundle as
				// missing.
				if (descriptor.bundleId != null && descriptor.language != null && offered.contains(descriptor.language)) {
					// A later entry with the same bundle id replaces the earlier description in
					// the same position.
					languages.put(descriptor.bundleId, new LocaleLanguage(descriptor.language));
				}
			}
		}
		return languages;
	}

	/** The language of the given code, described by its locale. */
	static LanguageDescriptor describe(String code) {
		return new LocaleLanguage(code);
	}

	/** A language described by its locale: code, English name and region, and its name in itself. */
	private static final class LocaleLanguage implements LanguageDescriptor {

		private final String code;
		private final Locale locale;

		LocaleLanguage(String code) {
			this.code = code;
			// forLanguageTag expects hyphens, so "en_US" becomes "en-US": English, United States.
			// An ill-formed code gives a partial or empty locale, and then empty names. A null
			// code throws NullPointerException.
			this.locale = Locale.forLanguageTag(code.replace('_', '-'));
		}

		@Override
		public String getCode() {
			return code;
		}

		@Override
		public String getName() {
			return locale.getDisplayLanguage(Locale.ENGLISH);
		}

		@Override
		public String getRegion() {
			// Empty when the code has no region, as with "de".
			return locale.getDisplayCountry(Locale.ENGLISH);
		}

		@Override
		public String getNativeName() {
			// For example, "de" gives "Deutsch".
			return locale.getDisplayLanguage(locale);
		}
	}
}
