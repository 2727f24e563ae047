package com.lorlator.appl.allocation;

import com.google.common.base.Predicate;
import com.lorlator.config.context.ContextSettings;

/**
 * Accepts the modules that the layout offers and that are shown in views (not hidden).
 */
final class ForViewPredicate implements Predicate<Module> {

	private final ContextSettings layout;

	ForViewPredicate(ContextSettings layout) {
		this.layout = layout;
	}

	@Override
	public boolean apply(Module module) {
		// Both tests must pass, so a module the layout offers but hides is kept out of views.
		return module.isAvailableIn(layout) && !module.isHidden();
	}
}
