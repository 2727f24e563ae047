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

	/**
	 * Filled alongside locales; as a ConcurrentHashMap it takes no null key or value, and it may
	 * be read while rows are still being added.
	 */
	private static final Map<String, Locale> localesByKey = new ConcurrentHashMap<String, Locale>();

	private LocaleConverter()
	{
	}

	/** The locale of the given id; the default locale for an id the site doesn't know. */
	public static Locale toLocale(final int id)
	{
		final Locale locale = locales.get(id);
		return locale == null ? Locale.getDefault() : locale;
	}

	/** The locales by their language and country key. */
	static Map<String, Locale> localeMap()
	{
		// This is the map itself, not a copy, so writes through it change later lookups.
		return localesByKey;
	}
}
