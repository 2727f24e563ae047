package com.lorlator.util;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The locales the site knows: by their id in the database and by their language and country key
 * (LocaleRowProcessor fills both as it reads the locale rows).
 */
public final class LocaleConverter
{
	/** The locales by id. */
	static final Map<Integer, Locale> locales = new ConcurrentHashMap<Integer, Locale>();

	private static final Map<String, Locale> localesByKey = new ConcurrentHashMap<String, Locale>();

	private LocaleConverter()
	{
	}

	/** The locales by their language and country key. */
	static Map<String, Locale> localeMap()
	{
		return localesByKey;
	}
}
