package com.lorlator.appl.navigation;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders the pages of a select list: the primary pages first, then the others, each group by
 * label in the locale.
 */
final class SelectLabelComparator implements Comparator<NavPage> {

	private final LabelComparator byLabel;

	SelectLabelComparator(Locale locale) {
		this.byLabel = new LabelComparator(locale);
	}

	@Override
	public int compare(NavPage first, NavPage second) {
		// Primary pages come first whatever their labels; only pages in the same group are ordered
		// by label.
		if (first.isPrimary() != second.isPrimary()) {
			return first.isPrimary() ? -1 : 1;
		}
		return byLabel.compare(first, second);
	}
}
