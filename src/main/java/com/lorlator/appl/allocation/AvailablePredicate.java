package com.lorlator.appl.allocation;

import com.google.common.base.Predicate;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.Feature;

import java.util.Set;

/**
 * Accepts the modules that one of the features requires and that the layout offers.
 */
final class AvailablePredicate implements Predicate<Module> {

	private final Set<Feature> features;
	private final ContextSettings layout;

	AvailablePredicate(Set<Feature> features, ContextSettings layout) {
		this.features = features;
		this.layout = layout;
	}

	@Override
	public boolean apply(Module module) {
		// Both checks must pass. The layout is not asked when the feature check fails.
		return module.isAvailableFor(features) && module.isAvailableIn(layout);
	}
}
