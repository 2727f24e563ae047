package com.lorlator.modulecatalog;

import java.util.Locale;

/**
 * Turns a locale into the locale to use in its place.
 */
public interface LocaleTransform {
	/**
	 * Locale is immutable, so an implementation returns another locale rather than altering the
	 * one given.
	 */
	Locale transform(Locale locale);
}
