package com.lorlator.custom.vc.action;

import com.lorlator.core.ContextManager;
import com.lorlator.util.MessageBundle;

import java.util.Locale;

/**
 * An error the session requests of the virtual classroom answer with, by its number; its text is
 * the message of the key {@code vc.session.error.<number>}.
 */
public final class ErrorCode {

	/**
	 * The key is this prefix followed by the number, so code 12 reads key vc.session.error.12.
	 */
	private static final String KEY_PREFIX = "vc.session.error.";

	private final int code;

	private ErrorCode(final int code) {
		this.code = code;
	}

	/** The error of that number. */
	public static ErrorCode of(final int code) {
		return new ErrorCode(code);
	}

	/** The text of the error in the locale given. */
	public String getMessage(final Locale locale, final ContextManager context) {
		// A new bundle is built on every call, for the locale and context given.
		return new MessageBundle(locale, context).getString(KEY_PREFIX + code);
	}
}
