package com.lorlator.appl.quiz;

import com.lorlator.appl.user.User;

import java.util.Map;

/**
 * A section of a test attempt: its titles by language and the title shown where the learner's language has none.
 */
public class AttemptSection {

	private final String title;
	private final Map<String, String> titles;

	public AttemptSection(final String title, final Map<String, String> titles) {
		this.title = title;
		this.titles = titles;
	}

	/** The title in the learner's language, else the default one. */
	public String getLocalizedTitle(final User learner) {
		// A null learner, a null language, or a language with no entry all fall back to the
		// default title. titles must not be null once a language is set.
		final String localized = learner == null || learner.getLanguageId() == null ? null : titles.get(learner.getLanguageId());
		return localized == null ? title : localized;
	}
}
