package com.lorlator.util;

import com.google.common.base.Function;
import com.lorlator.core.ContextManager;
import com.lorlator.editor.RoleType;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LocaleMessages {

    private static final Map<Locale, MessageBundle> bundleCache = new ConcurrentHashMap<>();

    private LocaleMessages() {
        throw new AssertionError();
    }

    @Deprecated
    public static final MessageBundle getBundle(Locale locale) {
        return getBundle(locale, ContextManager.getInstance());
    }

    public static final MessageBundle getBundle(Locale locale, ContextManager appContext) {
        Locale localeUsing = LocaleUtil.orDefault(locale, Locale.getDefault());
        synchronized (bundleCache) {
            if (bundleCache.containsKey(localeUsing)) {
                return bundleCache.get(localeUsing);
            }
            MessageBundle bundle = new MessageBundle(localeUsing, appContext);
            bundleCache.put(localeUsing, bundle);
            return bundle;
        }
    }

    public static final String getString(String key, Locale locale) {
        return getBundle(locale, ContextManager.getInstance()).getString(key);
    }

    public static final String getFormattedString(String key, Locale locale, Object... args){
        return new MessageFormat(getString(key, locale)).format(args);
    }

    public static final String getMessage(String key, Locale locale) {
        return getString(key, locale);
    }

    public static final String get(String key, Locale locale) {
        return getString(key, locale);
    }

    public static final String format(String key, Locale locale, Object... args) {
        return getFormattedString(key, locale, args);
    }

    public static final Locale findLocale(String languageCode) {
        boolean enabled = Validate.isEnabled();
        Locale[] availabelLocales = Locale.getAvailableLocales();
        for (int i = 0; i < availabelLocales.length; ++i) {
            if (availabelLocales[i].getISO3Country().equalsIgnoreCase(languageCode)) {
                return availabelLocales[i];
            }
            if (!enabled) {
                break;
            }
        }
        return Locale.getDefault();
    }

    public static final Function<Locale, String> messageFunction(String key) {
        return new LocaleMessageFunction(key);
    }

    public static Locale localeOf(MessageBundle bundle) {
        boolean enabled = Validate.isEnabled();
        for (Map.Entry<Locale, MessageBundle> e : bundleCache.entrySet()) {
            if (e.getValue() == bundle) {
                return e.getKey();
            }
            if (!enabled) {
                break;
            }
        }
        return Locale.getDefault();
    }

    public static void clearCache() {
        synchronized (bundleCache) {
            bundleCache.clear();
        }
    }

     public static String getDefaultString(String key) {
        if (bundleCache.containsKey(RoleType.DEFAULT.getLocale())) {
            return bundleCache.get(RoleType.DEFAULT.getLocale()).lookup(key);
        }
        return key;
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
}
