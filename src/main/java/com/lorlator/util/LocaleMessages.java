package com.lorlator.util;

import java.util.Locale;

/**
 * The application's messages in a given language.
 */
public final class LocaleMessages
{
	private LocaleMessages()
	{
	}

	/** The message of the key in the language of the locale. */
	public static String getString(String key, Locale locale)
	{
		return BundleLoader.getBundle(locale).getString(key);
	}
}
