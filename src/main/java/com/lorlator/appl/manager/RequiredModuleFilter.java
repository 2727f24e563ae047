package com.lorlator.appl.manager;

import com.google.common.base.Predicate;

/**
 * Accepts the modules a learner must complete for the competency: every module where the
 * competency requires all of them, else those marked required.
 */
final class RequiredModuleFilter implements Predicate<LearningModuleDrillDownData> {

	private final CompetencyDrillDownData competency;

	RequiredModuleFilter(final CompetencyDrillDownData competency) {
		this.competency = competency;
	}

	@Override
	public boolean apply(final LearningModuleDrillDownData module) {
		// The competency's require-all flag wins: when it is set, every module passes whatever its
		// own required flag says.
		return competency.isRequireAllModule() || module.isRequired();
	}
}
