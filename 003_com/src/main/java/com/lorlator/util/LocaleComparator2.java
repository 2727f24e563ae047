/*
 * Orders message keys by their localized message text, compared with the collator for the given
 * locale.
 */
package com.lorlator.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public final class LocaleComparator2
		implements Comparator<String>
{
	private final Locale locale;

	public LocaleComparator2(Locale locale)
	{
		this.locale = locale;
	}

	@Override
	public final int compare(String first, String second)
	{
		// A fresh collator is fetched on every comparison.
		return Collator.getInstance(this.locale).compare(Messages
				.getMessage(first, locale), Messages
				.getMessage(second, locale));
	}
}
