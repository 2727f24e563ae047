package com.lorlator.appl.keyfunctions.options;

import com.lorlator.config.app.AppSettings;

import java.util.Arrays;
import java.util.Locale;

/**
 * A language an email template can be written in, by its code (a language tag such as "de" or "en-GB").
 */
public class LocalizedOption {

	private final String code;

	public LocalizedOption(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/** The name of the language in the given locale. */
	public String localize(Locale locale) {
		// Underscores become hyphens because "en_GB" is not a well-formed language tag, while
		// "en-GB" is.
		return Locale.forLanguageTag(code.replace('_', '-')).getDisplayName(locale);
	}

	/** Whether the code is shown beside the name: for a regional variant of a language. */
	public boolean showsCode() {
		// A code with a region shows itself: "de" gives false, "en-GB" true.
		return !Locale.forLanguageTag(code.replace('_', '-')).getCountry().isEmpty();
	}

	/** Whether the settings leave the language out of the templates (setting emailTemplate.excludedLanguages). */
	public boolean isExcludedBy(AppSettings settings) {
		String excluded = settings.getProperty("emailTemplate.excludedLanguages", "");
		// The code is compared as written and case-sensitively, without the underscore conversion,
		// so "en_GB" in the setting does not exclude "en-GB".
		return Arrays.asList(excluded.split("\\s*,\\s*")).contains(code);
	}
}
