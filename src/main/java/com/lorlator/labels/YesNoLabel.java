package com.lorlator.labels;

import com.lorlator.core.ContextManager;
import com.lorlator.util.LabelValue;
import com.lorlator.util.MessageBundle;

import java.util.Locale;

/**
 * "Yes" or "No" for a flag, in the messages of the locale it is shown in (keys "yes" and "no").
 */
public class YesNoLabel implements LabelValue {

	private final boolean value;

	public YesNoLabel(boolean value) {
		this.value = value;
	}

	@Override
	public String localize(Locale locale) {
		// Builds the bundle for the current context on each call, so the locale passed in picks
		// the language.
		return new MessageBundle(locale, ContextManager.current()).getString(value ? "yes" : "no");
	}
}
