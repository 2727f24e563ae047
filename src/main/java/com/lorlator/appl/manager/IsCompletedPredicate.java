package com.lorlator.appl.manager;

import com.google.common.base.Predicate;

/**
 * Accepts the modules that are completed.
 */
final class IsCompletedPredicate implements Predicate<LearningModuleDrillDownData> {

	@Override
	public boolean apply(final LearningModuleDrillDownData module) {
		// A null module throws NullPointerException.
		return module.isCompleted();
	}
}
