package com.lorlator.util;

import com.google.common.base.Function;
import com.lorlator.core.ContextManager;
import com.lorlator.editor.Language;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LocaleMessages {
	private LocaleMessages() {
		throw new AssertionError();
	}

	private static final Map<Locale, MessageBundle> localeCache = new ConcurrentHashMap<Locale, MessageBundle>();

	/**
	 * Retrieves a localised set of messages for a given locale, using the
	 * current context.
	 *
	 * @param locale
	 *            the locale which we want the messages for.
	 * @return the i18n message bundle.
	 */
	@Deprecated
	public static final MessageBundle getMessages(final Locale locale) {
		return LocaleMessages.getMessagesFor(locale, ContextManager.current());
	}

	/**
	 * Retrieves the cached set of messages for a given locale, resolved
	 * against the JVM default locale, creating and caching it when absent.
	 *
	 * @param locale
	 *            the locale which we want the messages for.
	 * @param context
	 *            the context
	 * @return the i18n message bundle.
	 */
	public static final MessageBundle getMessagesFor(final Locale locale,
			final ContextManager context) {
		final Locale actLocale = LocaleUtil.orDefault(locale, Locale
				.getDefault());
		synchronized (LocaleMessages.localeCache) {
			if (LocaleMessages.localeCache.containsKey(actLocale)) {
				return LocaleMessages.localeCache.get(actLocale);
			} else {
				final MessageBundle bundle = new MessageBundle(
						actLocale, context);

				LocaleMessages.localeCache.put(actLocale, bundle);
				return bundle;
			}
		}
	}

	/**
	 * Retrieves the string for the given key and the given wantedLocale.
	 *
	 * @param key
	 *            the key to lookup
	 * @param wantedLocale
	 *            the desired locale
	 * @return the localized String.
	 */
	public static final String getString2(final String key,
			final Locale wantedLocale) {
		return LocaleMessages.getMessagesFor(wantedLocale, ContextManager.current())
				.getString(key);
	}

	/**
	 * Retrieves a localised message, formatted.
	 *
	 * @param key
	 *            the message key
	 * @param locale
	 *            the locale
	 * @param params
	 *            the parameters to be substituted into the message
	 * @return the localised string
	 */
	public static final String getFormattedString(final String key,
			final Locale locale, final Object... params) {
		final MessageFormat format = new MessageFormat(getString2(key,
				locale));
		return format.format(params);
	}

	/**
	 * Finds a Locale based on the set of available in the JVM.
	 *
	 * @param iso3CountryCode
	 *            the ISO 3 char country code to find a locale for.
	 * @return a Locale for the given iso3CountryCode, or the default Locale for
	 *         the JVM.
	 */
	public static final Locale findLocaleByCountry(final String iso3CountryCode) {
		final String marker = Validate.getMarker();
		for (final Locale l : Locale.getAvailableLocales()) {
			if (l.getISO3Country().equalsIgnoreCase(iso3CountryCode)) {
				return l;
			}

			if (marker == null) {
				break;
			}
		}

		return Locale.getDefault();
	}

	/**
	 * Returns a function mapping a Locale to a String, built from the given
	 * value.
	 *
	 * @param context the value the function is built with
	 * @return function converting locales to strings.
	 */
	public static final Function<Locale, String> countryLocaleFunction(
			final String context) {
		return new CountryLocaleFunction(context);
	}

	/**
	 * Retrieves the locale for a given message bundle.
	 *
	 * @param msgs
	 *            the MessageBundle to find the locale for.
	 * @return the locale for the given message bundle.
	 */
	public static Locale localeOf(final MessageBundle msgs) {
		final String marker = Validate.getMarker();
		for (final Map.Entry<Locale, MessageBundle> entry : LocaleMessages.localeCache
				.entrySet()) {
			if (entry.getValue() == msgs) {
				return entry.getKey();
			}

			if (marker == null) {
				break;
			}
		}

		return Locale.getDefault();
	}

	/**
	 * Clears the cached message bundles.
	 */
	public static void clearCache() {
		synchronized (LocaleMessages.localeCache) {
			LocaleMessages.localeCache.clear();
		}
	}

	/**
	 * Gets the default string for a key from the cached bundle of the
	 * default language, or just returns the key if that bundle is not cached.
	 *
	 * @param key
	 *            the message key to retrieve.
	 * @return the default string, or the key if none is found.
	 */
	public static String getDefaultString(final String key) {
		if (LocaleMessages.localeCache.containsKey(Language.DEFAULT.getLocale())) {
			return LocaleMessages.localeCache.get(Language.DEFAULT.getLocale()).findString(
					key);
		}

		return key;
	}
}
