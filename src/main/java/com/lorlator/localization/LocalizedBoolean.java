package com.lorlator.localization;

import com.lorlator.util.LabelValue;
import com.lorlator.util.Values;

import java.util.Locale;

/**
 * A yes/no value as a report shows it: the program's text form of a boolean.
 */
public class LocalizedBoolean implements LabelValue {

	private final boolean value;

	public LocalizedBoolean(final boolean value) {
		this.value = value;
	}

	@Override
	public String localize(final Locale locale) {
		// The locale is not used: the text is the same in every language.
		return Values.booleanToText(value);
	}
}
