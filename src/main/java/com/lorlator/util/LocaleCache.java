package com.lorlator.util;

import com.lorlator.config.context.ContextSettings;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The languages the site offers: those the setting "languages" lists (language tags separated by
 * commas), the language of the messages alone where it lists none.
 */
public final class LocaleCache {

	private LocaleCache() {
	}

	/** The languages as choices: language tag to the language's name in the messages' language. */
	public static Map<String, String> toOptions(MessageBundle bundle) {
		Map<String, String> options = new LinkedHashMap<String, String>();
		// Tags are trimmed and blanks are skipped, so "en, de," gives two languages.
		for (String tag : ContextSettings.current().getProperty("languages", "").split(",")) {
			if (!tag.trim().isEmpty()) {
				Locale locale = Locale.forLanguageTag(tag.trim());
				// The key is the normalised tag, so tags that normalise alike keep one entry, at
				// their first place.
				options.put(locale.toLanguageTag(), locale.getDisplayName(bundle.getLocale()));
			}
		}
		if (options.isEmpty()) {
			options.put(bundle.getLocale().toLanguageTag(), bundle.getLocale().getDisplayName(bundle.getLocale()));
		}
		return options;
	}
}
