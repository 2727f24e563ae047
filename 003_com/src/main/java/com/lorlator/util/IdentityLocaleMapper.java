package com.lorlator.util;

import com.lorlator.modulecatalog.LocaleTransform;

/**
 * Locale transform that returns the given locale unchanged.
 */
final class IdentityLocaleMapper implements LocaleTransform {

	@Override
	public final java.util.Locale transform(java.util.Locale l) {
		return l;
	}
}
