/*
 * Filters modules, as a Guava predicate, to those available in the layout settings given at
 * construction.
 */
package com.lorlator.appl.allocation;

import com.google.common.base.Predicate;
import com.lorlator.config.context.ContextSettings;

/**
 * Accepts the modules that the layout offers.
 */
final class LayoutPredicate implements Predicate<Module> {

	private final ContextSettings layout;

	LayoutPredicate(ContextSettings layout) {
		this.layout = layout;
	}

	@Override
	public boolean apply(Module module) {
		// Hidden modules still pass; only availability in the layout decides.
		return module.isAvailableIn(layout);
	}
}
