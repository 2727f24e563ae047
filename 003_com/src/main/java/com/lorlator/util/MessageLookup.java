/*
 * Wraps a fixed message key as a function from locale to that key's message text.
 */
package com.lorlator.util;

import com.google.common.base.Function;

import java.util.Locale;

final class MessageLookup
		implements Function<Locale, String>
{
	final String key;

	MessageLookup(String key)
	{
		this.key = key;
	}

	@Override
	public String apply(final Locale locale)
	{
		return Messages.getMessage(key, locale);
	}
}
