package com.lorlator.editor;

import java.util.Locale;

/**
 * A language a text is kept in, by its number; the default language is that of texts kept in no
 * other.
 */
public enum Language {

	/**
	 * The default language has number 1.
	 */
	DEFAULT(1, Locale.ENGLISH);

	private final int id;
	private final Locale locale;

	Language(int id, Locale locale) {
		this.id = id;
		this.locale = locale;
	}

	public int getId() {
		return id;
	}

	public Locale getLocale() {
		return locale;
	}

	/** The language of that number; the default language for a number that names none. */
	public static Language forId(int id) {
		for (Language language : values()) {
			if (language.id == id) {
				return language;
			}
		}
		return DEFAULT;
	}
}
