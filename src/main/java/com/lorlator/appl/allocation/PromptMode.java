package com.lorlator.appl.allocation;

import com.lorlator.core.ContextManager;
import com.lorlator.util.MessageBundle;

import java.util.Locale;

/**
 * The state of a session (class) for enrollment, with the code the database stores for it.
 */
public enum PromptMode {

	/**
	 * The codes are what the database stores, so keep each one unchanged when states are added or
	 * reordered.
	 */
	ACTIVE(1),
	PROMPT_USER(2),
	PENDING(3),
	INVITATION(4),
	CLOSED(5),
	COMPLETED(6),
	CANCELLED(7),
	RETIRED(8);

	private final int code;

	PromptMode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/** The state stored under the given code; null for an unknown code. */
	public static PromptMode fromCode(int code) {
		for (PromptMode mode : values()) {
			if (mode.code == code) {
				return mode;
			}
		}
		return null;
	}

	public static PromptMode fromOrdinal(int ordinal) {
		// Indexes by declaration order, not by code: ordinal 0 is ACTIVE (code 1); an index out of
		// range throws.
		return values()[ordinal];
	}

	/** The state stored under the given code; null for an unknown code. */
	public static PromptMode fromValue(int value) {
		return fromCode(value);
	}

	/** The state's name as shown to users of the given locale. */
	public String getLabel(Locale locale) {
		// For example, PROMPT_USER looks up session.status.prompt_user.
		return new MessageBundle(locale, ContextManager.current()).getString("session.status." + name().toLowerCase());
	}
}
