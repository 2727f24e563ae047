package com.lorlator.appl.navigation;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders pages by their labels in the locale, as its collator sorts them.
 */
final class LabelComparator implements Comparator<NavPage> {

	private final Locale locale;
	private final Collator collator;

	LabelComparator(Locale locale) {
		this.locale = locale;
		this.collator = Collator.getInstance(locale);
	}

	@Override
	public int compare(NavPage first, NavPage second) {
		// The locale's collation rules decide, not char codes, so accents and case sort as that
		// locale expects.
		return collator.compare(first.getLabel(locale), second.getLabel(locale));
	}
}
