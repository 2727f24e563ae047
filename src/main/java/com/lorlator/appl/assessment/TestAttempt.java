package com.lorlator.appl.assessment;

import com.google.common.collect.ImmutableList;
import com.lorlator.appl.user.User;

import java.util.Locale;

/**
 * What an attempt at an assessment is shown in.
 */
public final class TestAttempt {

	private TestAttempt() {
	}

	/** The languages to look answers up in, in order: the assessment's, then the user's preferred one. */
	public static ImmutableList<String> languagesFor(String language, User user) {
		ImmutableList.Builder<String> languages = ImmutableList.builder();
		// A null language throws, since ImmutableList rejects nulls.
		languages.add(language);
		Locale preferred = user == null ? null : user.getPreferredLocale();
		// Tags are compared as language tags. "en" with preferred en_US gives [en, en-US], while a
		// preferred en gives [en].
		if (preferred != null && !preferred.toLanguageTag().equals(language)) {
			languages.add(preferred.toLanguageTag());
		}
		return languages.build();
	}
}
