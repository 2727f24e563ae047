package com.lorlator.format;

import com.lorlator.core.ContextManager;
import com.lorlator.util.MessageBundle;

import java.util.Locale;

/**
 * A yes-or-no value as a page shows it, in the words of the user's language (the messages
 * "yes" and "no").
 */
public class YesNoValue {

	private final boolean value;

	public YesNoValue(final boolean value) {
		this.value = value;
	}

	public String localize(final Locale locale) {
		// The bundle is built anew on each call from the context current at that moment.
		return new MessageBundle(locale, ContextManager.current()).getString(value ? "yes" : "no");
	}
}
