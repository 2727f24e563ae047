package com.lorlator.appl.navigation;

import com.google.common.base.Predicate;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.AccessChecker;

import java.util.Set;

/**
 * Accepts the pages that one of the features opens and that the layout allows.
 */
final class AccessPredicate implements Predicate<NavPage> {

	private final Set<AccessChecker> features;
	private final ContextSettings layout;

	AccessPredicate(Set<AccessChecker> features, ContextSettings layout) {
		this.features = features;
		this.layout = layout;
	}

	@Override
	public boolean apply(NavPage page) {
		// Both must hold: a page the layout allows but none of the features opens is refused.
		return page.hasAnyFeature(features) && page.isAllowedFor(layout);
	}
}
