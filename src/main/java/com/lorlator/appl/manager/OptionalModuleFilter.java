package com.lorlator.appl.manager;

import com.google.common.base.Predicate;

/**
 * Accepts the modules of the competency that {@link RequiredModuleFilter} does not: the optional
 * ones.
 */
final class OptionalModuleFilter implements Predicate<LearningModuleDrillDownData> {

	private final RequiredModuleFilter required;

	OptionalModuleFilter(final CompetencyDrillDownData competency) {
		// Built once per competency. A module is optional exactly when it is not required, so the
		// two filters never both accept a module.
		this.required = new RequiredModuleFilter(competency);
	}

	@Override
	public boolean apply(final LearningModuleDrillDownData module) {
		return !required.apply(module);
	}
}
