package com.lorlator.appl.allocation;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders modules by their labels in the locale, as its collator sorts them.
 */
final class NameOrder implements Comparator<Module> {

	private final Locale locale;
	private final Collator collator;

	NameOrder(Locale locale) {
		this.locale = locale;
		// The collator compares by the locale's rules rather than by char values, so accents and
		// case sort as that locale expects.
		this.collator = Collator.getInstance(locale);
	}

	@Override
	public int compare(Module first, Module second) {
		return collator.compare(first.getLabel(locale), second.getLabel(locale));
	}
}
