package com.lorlator.core.enrollment;

import com.lorlator.core.ContextManager;

/**
 * Work that is run against the application's context once the change that asked for it is done
 * (a search index update, for one).
 */
public interface EnrollmentAction {

	/**
	 * Called by PostProcessor.process, in the order the actions were added.
	 */
	void execute(ContextManager contextManager);
}
