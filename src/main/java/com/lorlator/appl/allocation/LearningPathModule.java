package com.lorlator.appl.allocation;

/**
 * The learning path module: a module that holds courses.
 */
final class LearningPathModule extends BasicModule {

	private static final long serialVersionUID = 1L;

	LearningPathModule() {
		// Key "learningPath"; both flags false, so neither fixed nor always disabled.
		super("learningPath", false, false);
	}
}
