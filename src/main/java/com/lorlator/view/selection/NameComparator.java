package com.lorlator.view.selection;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders the keys of the fixed options of a selection page by the text each is shown with.
 */
final class NameComparator implements Comparator<String> {

	private final Restriction page;

	NameComparator(Restriction page) {
		this.page = page;
	}

	@Override
	public int compare(String left, String right) {
		Map<?, ?> options = Restriction.getOptions(page);
		// The options are read again on every comparison. A key without an option compares as the
		// text "null".
		return String.valueOf(options.get(left)).compareToIgnoreCase(String.valueOf(options.get(right)));
	}
}
