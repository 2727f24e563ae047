package com.lorlator.appl.enrollment;

import com.google.common.base.Predicate;
import com.lorlator.config.context.ContextSettings;
import com.lorlator.core.Feature;

import java.util.Set;

/**
 * Keeps the modes that have one of the given features and are permitted in the given settings.
 */
final class ModeFilter implements Predicate<Mode> {

	private final Set<Feature> features;
	private final ContextSettings context;

	ModeFilter(Set<Feature> features, ContextSettings context) {
		this.features = features;
		this.context = context;
	}

	@Override
	public boolean apply(Mode mode) {
		// Both must hold, so a mode with a wanted feature is still dropped where the settings
		// don't permit it.
		return mode.hasFeature(features) && mode.isPermittedFor(context);
	}
}
