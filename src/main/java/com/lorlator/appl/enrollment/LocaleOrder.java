package com.lorlator.appl.enrollment;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders modes for a selection list: the core modes first, then by their labels in the given
 * language.
 */
final class LocaleOrder implements Comparator<Mode> {

	private final LocaleComparator byLabel;

	LocaleOrder(Locale locale) {
		this.byLabel = new LocaleComparator(locale);
	}

	@Override
	public int compare(Mode first, Mode second) {
		// A core mode always sorts before a non-core one. Two modes of the same kind fall back to
		// label order.
		if (first.isCore() != second.isCore()) {
			return first.isCore() ? -1 : 1;
		}
		return byLabel.compare(first, second);
	}
}
