package com.lorlator.dao.binding;

import com.google.common.base.Predicate;

/**
 * Passes the enabled entity of a set of bundles: the one the others fall back to.
 */
final class SameLocaleFilter implements Predicate<LocalizedEntity<?>> {

	@Override
	public boolean apply(LocalizedEntity<?> input) {
		// Only the enabled flag is looked at; disabled entities are dropped.
		return input.isEnabled();
	}
}
