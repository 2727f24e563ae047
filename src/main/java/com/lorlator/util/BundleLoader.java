package com.lorlator.util;

import com.lorlator.core.ContextManager;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads the message bundles of the application, one a locale, and looks single texts up in
 * them.
 */
public final class BundleLoader
{
	private static final Map<Locale, MessageBundle> BUNDLES = new ConcurrentHashMap<>();

	private BundleLoader()
	{
	}

	/**
	 * The bundle of the locale, with the texts the installed application overrides.
	 */
	public static MessageBundle load(Locale locale)
	{
		// Null means the default locale at the time of the call, and that locale becomes the cache
		// key.
		Locale key = locale != null ? locale : Locale.getDefault();
		// Each bundle is built once per locale with the context current at that moment. All later
		// callers of any context reuse it.
		return BUNDLES.computeIfAbsent(key, l -> new MessageBundle(l, ContextManager.current()));
	}

	public static MessageBundle getBundle(Locale locale)
	{
		return load(locale);
	}

	/**
	 * The bundle of the locale with the texts that the given application overrides.
	 */
	public static MessageBundle getBundle(Locale locale, ContextManager context)
	{
		// Not cached: every call builds a new bundle.
		return new MessageBundle(locale, context);
	}

	public static MessageBundle loadWithContext(Locale locale, ContextManager context)
	{
		return getBundle(locale, context);
	}

	public static String getString(String key, Locale locale)
	{
		return load(locale).getString(key);
	}

	public static String getMessage(String key, Locale locale)
	{
		return getString(key, locale);
	}

	/**
	 * The bundle's pattern for {@code key} with the arguments put in, formatted for the locale.
	 */
	public static String format(String key, Locale locale, Object... arguments)
	{
		// The text follows MessageFormat rules, so a single quote must be doubled to appear.
		MessageFormat format = new MessageFormat(getString(key, locale), locale != null ? locale : Locale.getDefault());
		return format.format(arguments);
	}

	public static String formatMessage(String key, Locale locale, Object... arguments)
	{
		return format(key, locale, arguments);
	}
}
