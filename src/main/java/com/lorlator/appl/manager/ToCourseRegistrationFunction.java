package com.lorlator.appl.manager;

import com.google.common.base.Function;

/**
 * Maps a module of a drill-down to the learning module it shows.
 */
final class ToCourseRegistrationFunction implements Function<LearningModuleDrillDownData, LearningModuleInfo> {

	/**
	 * Stateless, so one instance can serve every transform.
	 */
	@Override
	public LearningModuleInfo apply(final LearningModuleDrillDownData module) {
		return module.getLearningModuleDisplay();
	}
}
