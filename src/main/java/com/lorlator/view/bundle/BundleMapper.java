package com.lorlator.view.bundle;

import com.lorlator.appl.language.CatalogQuery;
import com.lorlator.appl.language.SystemLanguage;
import com.lorlator.dao.content.LocalizedItem;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Joins the language bundles an editor offers with those an item already has content in.
 */
public final class BundleMapper {

	private BundleMapper() {
	}

	/** The languages offered, then those of the contents not among them, each once. */
	public static Collection<SystemLanguage> merge(Collection<SystemLanguage> offered, Collection<? extends LocalizedItem<?>> contents) {
		// The set keeps the offered languages first, in their order. It drops any content language
		// equal to one already held.
		Collection<SystemLanguage> languages = new LinkedHashSet<SystemLanguage>(offered);
		for (LocalizedItem<?> content : contents) {
			// A content language whose tag matches no system language is skipped.
			SystemLanguage language = CatalogQuery.forId(content.getLocalePair().getSecond().toLanguageTag());
			if (language != null) {
				languages.add(language);
			}
		}
		return languages;
	}

	/** The system's languages (table system_language), each by its id, with its name in English. */
	public static java.util.Map<String, String> map(final com.lorlator.core.ContextManager context) {
		final java.util.Map<String, String> names = new java.util.LinkedHashMap<String, String>();
		final java.sql.Connection connection = context.getConnection();
		try {
			for (final SystemLanguage language : new com.lorlator.appl.language.CatalogQuery(connection).findAll()) {
				// Names follow the order of findAll. A repeated id keeps the later name.
				names.put(language.getId(), language.localize(java.util.Locale.ENGLISH));
			}
		} finally {
			// The connection is released even when the query throws.
			context.releaseConnection(connection);
		}
		return names;
	}
}
