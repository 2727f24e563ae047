/*
 * Immutable pairing of a name with the locale it belongs to.
 */
package com.lorlator.mail;

import java.util.Locale;

public final class LocalizedName
{
	public final String	name;
	final Locale	locale;

	LocalizedName(final String name, final Locale locale) {
		this.name = name;
		this.locale = locale;
	}
}
