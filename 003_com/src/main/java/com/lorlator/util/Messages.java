package com.lorlator.util;

import com.lorlator.core.ContextManager;
import com.lorlator.modulecatalog.DefaultRole;

import com.google.common.base.Function;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Messages resource loader.
 * 
 */
public final class Messages
{
	private Messages()
	{
		throw new AssertionError();
	}

	private static final Map<Locale, MessageBundle> cache = new ConcurrentHashMap<>();

	/**
	 * @deprecated Resolves the bundle with the current application context.
	 */
	@Deprecated
	public static final MessageBundle getBundle(Locale locale)
	{
		return getBundle(locale, ContextManager.current());
	}

	/**
	 * Gets the bundle.
	 */
	public static final MessageBundle getBundle(Locale locale, ContextManager ctx)
	{
		locale = Hashes.firstNonNull(locale, Locale.getDefault());

		synchronized (cache)
		{
			if (cache.containsKey(locale))
				return cache.get(locale);

			MessageBundle b = new MessageBundle(locale, ctx);
			cache.put(locale, b);
			return b;
		}
	}

	/**
	 * Quickly gets message.
	 * 
	 * @param key
	 *            the message key
	 * @param locale
	 *            the locale
	 * @return the message
	 */
	public static final String getMessage(final String key, Locale locale)
	{
		return getBundle(locale, ContextManager.current()).getString(key);
	}

	/**
	 * Formats message with given key and locale using the supplied arguments.
	 * 
	 * @param key
	 *            the key
	 * @param locale
	 *            the locale
	 * @param args
	 *            the args
	 * @return the string
	 */
	public static final String formatMessage(final String key, Locale locale, final Object... args)
	{
		MessageFormat formatter = new MessageFormat(getMessage(key, locale));
		return formatter.format(args);
	}

	/**
	 * Tries to find the locale corresponding to given ISO3.
	 */
	public static final Locale findLocale(String country)
	{
		for (Locale l : Locale.getAvailableLocales())
		{
			if(l.getISO3Country().equalsIgnoreCase(country))
				return l;
		}

		return Locale.getDefault();
	}

	/**
	 * Looksup resource for given key and locale passed as the function argument.
	 * 
	 * @param key
	 *            the key
	 * @return the function
	 */
	public static final Function<Locale, String> messageLookup(final String key)
	{
		return new MessageLookup(key);
	}

	public static Locale localeOf(MessageBundle messages)
	{
		for (Map.Entry<Locale, MessageBundle> entry : cache.entrySet())
			if(entry.getValue() == messages)
				return entry.getKey();

		return Locale.getDefault();
	}

	public static void clearCache()
	{
		synchronized (cache)
		{
			cache.clear();
		}
	}
	
	public static String translate(String key)
	{		
		if(cache.containsKey(DefaultRole.DEFAULT.getLocale()))
			return cache.get(DefaultRole.DEFAULT.getLocale()).translate(key);
		
		return key;
	}

	/**
	 * Formats the message with the given key and locale using the supplied arguments.
	 */
	public static final String format(final String key, Locale locale, final Object... args)
	{
		return formatMessage(key, locale, args);
	}
}
