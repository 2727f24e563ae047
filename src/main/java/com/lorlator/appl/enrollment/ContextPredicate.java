package com.lorlator.appl.enrollment;

import com.google.common.base.Predicate;
import com.lorlator.config.context.ContextSettings;

/**
 * Keeps the modes permitted in the given settings that are not deprecated.
 */
final class ContextPredicate implements Predicate<Mode> {

	private final ContextSettings context;

	ContextPredicate(ContextSettings context) {
		this.context = context;
	}

	@Override
	public boolean apply(Mode mode) {
		// As ContextFilter, but deprecated modes are dropped as well.
		return mode.isPermittedFor(context) && !mode.isDeprecated();
	}
}
