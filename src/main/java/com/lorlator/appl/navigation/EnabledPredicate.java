/*
 * Guava predicate that keeps a page exactly when it reports itself allowed for the layout it
 * holds.
 */
package com.lorlator.appl.navigation;

import com.google.common.base.Predicate;
import com.lorlator.config.context.ContextSettings;

/**
 * Accepts the pages that the layout allows.
 */
final class EnabledPredicate implements Predicate<NavPage> {

	private final ContextSettings layout;

	EnabledPredicate(ContextSettings layout) {
		this.layout = layout;
	}

	@Override
	public boolean apply(NavPage page) {
		return page.isAllowedFor(layout);
	}
}
