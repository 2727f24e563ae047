package com.lorlator.util;

import java.util.Locale;

/**
 * A text shown to users, given in the language of the locale it is shown in.
 */
public interface LabelValue
{
	/**
	 * The locale decides the language, so one value may give different texts.
	 */
	String localize(Locale locale);
}
