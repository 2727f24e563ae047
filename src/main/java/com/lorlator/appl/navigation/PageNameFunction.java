package com.lorlator.appl.navigation;

import com.google.common.base.Function;
import com.lorlator.util.Localizable;
import com.lorlator.util.Pair;

/**
 * A page as a choice: its name and its label, shown in the locale it is asked in.
 */
final class PageNameFunction implements Function<NavPage, Pair<String, Localizable>> {

	@Override
	public Pair<String, Localizable> apply(final NavPage page) {
		// The label is a method reference, so it is looked up in whatever locale is asked later,
		// not now.
		return Pair.<String, Localizable>of(page.getName(), page::getLabel);
	}
}
