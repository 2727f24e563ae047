package com.lorlator.dao.content;

import com.google.common.base.Predicate;

/**
 * Passes the enabled item of a set of bundles: the one the others fall back to.
 */
final class ValidEntryPredicate implements Predicate<LocalizedItem<?>> {

	@Override
	public boolean apply(LocalizedItem<?> input) {
		// Only the enabled item passes; every disabled item is filtered out.
		return input.isEnabled();
	}
}
