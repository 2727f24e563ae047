/*
 * Orders modes by their labels in one locale, so the order follows that language's collation
 * rules.
 */
package com.lorlator.appl.enrollment;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders modes by their labels in the given language.
 */
final class LocaleComparator implements Comparator<Mode> {

	private final Locale locale;
	private final Collator collator;

	LocaleComparator(Locale locale) {
		this.locale = locale;
		// The collator is built once here and reused by every compare call.
		this.collator = Collator.getInstance(locale);
	}

	@Override
	public int compare(Mode first, Mode second) {
		return collator.compare(first.getLabel(locale), second.getLabel(locale));
	}
}
