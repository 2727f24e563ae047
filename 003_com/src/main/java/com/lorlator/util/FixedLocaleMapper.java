package com.lorlator.util;

import com.lorlator.modulecatalog.LocaleTransform;

/**
 * Locale transform that always returns the locale it was created with.
 */
final class FixedLocaleMapper implements LocaleTransform {
	
	FixedLocaleMapper(java.util.Locale locale) {
		this.locale = locale;
	}

	@Override
	public final java.util.Locale transform(java.util.Locale l) {
		return this.locale;
	}

	private final java.util.Locale locale;
}
