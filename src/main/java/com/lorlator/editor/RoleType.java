package com.lorlator.editor;

import java.util.Locale;

/**
 * The languages a message template is kept in: the default one, which stands for every language
 * without a template of its own, and English. Each has a numeric id and the locale its messages
 * are read in.
 */
public enum RoleType {
	/**
	 * Both languages read their messages in the English locale; they differ only by id.
	 */
	DEFAULT(0, Locale.ENGLISH),
	ENGLISH(1, Locale.ENGLISH);

	private final int id;
	private final Locale locale;

	RoleType(int id, Locale locale) {
		this.id = id;
		this.locale = locale;
	}

	public int getId() {
		return id;
	}

	/** The id, as the code it is stored under. */
	public int getCode() {
		return id;
	}

	public Locale getLocale() {
		return locale;
	}

	/** The locale the language's messages are read in. */
	public Locale getKey() {
		return locale;
	}

	/** The language with the given id; the default one for an unknown id. */
	public static RoleType fromId(int id) {
		// Each constant has its own id, so the first match is the only one.
		for (RoleType type : values()) {
			if (type.id == id)
				return type;
		}
		return DEFAULT;
	}
}
