package com.lorlator.appl.allocation;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders the modules of a select list: the home modules first, then the others, each group by
 * label in the locale.
 */
final class SelectOrder implements Comparator<Module> {

	private final NameOrder byName;

	SelectOrder(Locale locale) {
		this.byName = new NameOrder(locale);
	}

	@Override
	public int compare(Module first, Module second) {
		// Primary modules sort before all others whatever their labels; labels decide only within
		// a group.
		if (first.isPrimaryModule() != second.isPrimaryModule()) {
			return first.isPrimaryModule() ? -1 : 1;
		}
		return byName.compare(first, second);
	}
}
