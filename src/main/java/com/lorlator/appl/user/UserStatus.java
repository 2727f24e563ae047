package com.lorlator.appl.user;

import java.util.Locale;

/**
 * State of a user account; stored by its ordinal.
 */
public enum UserStatus {
	/**
	 * Codes are ordinals, so reordering or inserting constants changes what stored codes mean. New
	 * ones go at the end.
	 */
	ACTIVE,
	SUSPENDED,
	LOCKED,
	ACCOUNT_CLOSED,
	LOGICALLY_DELETED,
	IN_APPROVAL,
	SELF_REGISTRATION_USER_PEND_FOR_APPROVAL,
	SYNCHRONIZED,
	USER_MIGRATED,
	SELECTED_USER;

	/**
	 * The status stored under that code, or null for an unknown code.
	 */
	public static UserStatus fromCode(final int code) {
		// Out-of-range codes, e.g. -1 or 10, give null.
		return code >= 0 && code < values().length ? values()[code] : null;
	}

	public static UserStatus fromId(final int id) {
		return fromCode(id);
	}

	public int getCode() {
		return ordinal();
	}

	/**
	 * The status name as words, e.g. "Account closed".
	 */
	public String getLabel(final Locale locale) {
		final String words = name().replace('_', ' ').toLowerCase(locale == null ? Locale.ROOT : locale);
		return Character.toUpperCase(words.charAt(0)) + words.substring(1);
	}
}
