/*
 * Guava predicate that keeps a mode only when the mode reports itself permitted under the settings
 * given at construction.
 */
package com.lorlator.appl.enrollment;

import com.google.common.base.Predicate;
import com.lorlator.config.context.ContextSettings;

/**
 * Keeps the modes permitted in the given settings.
 */
final class ContextFilter implements Predicate<Mode> {

	private final ContextSettings context;

	ContextFilter(ContextSettings context) {
		this.context = context;
	}

	@Override
	public boolean apply(Mode mode) {
		return mode.isPermittedFor(context);
	}
}
