package com.lorlator.appl.receivable;

import com.lorlator.core.ContextManager;
import com.lorlator.util.MessageBundle;

import java.util.Locale;

/**
 * Who holds an account: a single user or an organization. The code is what the account
 * tables store.
 */
public enum PartyType {

	USER("U", "account.type.user"),
	ORGANIZATION("O", "account.type.organization");

	private final String code;
	private final String messageKey;

	private PartyType(String code, String messageKey) {
		this.code = code;
		this.messageKey = messageKey;
	}

	public String getCode() {
		return code;
	}

	/** The type of the given code; an unknown or empty code is a user account. */
	public static PartyType fromCode(String code) {
		for (PartyType type : values()) {
			// Trims and ignores case, so " o " is ORGANIZATION. Null, empty or unknown codes fall
			// through to USER.
			if (type.code.equalsIgnoreCase(code == null ? "" : code.trim())) {
				return type;
			}
		}
		return USER;
	}

	public String localize(Locale locale) {
		// Builds a new bundle on every call, from the context current at that moment.
		return new MessageBundle(locale, ContextManager.current()).getString(messageKey);
	}
}
