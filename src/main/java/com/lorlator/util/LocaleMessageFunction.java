package com.lorlator.util;

import com.google.common.base.Function;

import java.util.Locale;

/**
 * The message under one key, in the locale given.
 */
final class LocaleMessageFunction implements Function<Locale, String> {

    private final String key;

    LocaleMessageFunction(String key) {
        this.key = key;
    }

    @Override
    public String apply(Locale locale) {
        // The key is fixed per instance, so one function can be mapped over any number of locales.
        return LocaleMessages.getString(key, locale);
    }
}
