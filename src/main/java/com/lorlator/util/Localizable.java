package com.lorlator.util;

import java.util.Locale;

/**
 * Something shown as text in the reader's language.
 */
public interface Localizable
{
	/**
	 * It is the only method, so a lambda or method reference can implement this.
	 */
	String localize(Locale locale);
}
