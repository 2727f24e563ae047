/*
 * Callable that returns the language descriptor map held in a job profile group's data, reading it
 * only when call runs.
 */
package com.lorlator.appl.learningpath;

import com.lorlator.appl.language.LanguageDescriptor;
import com.lorlator.appl.manager.JobProfileGroup;
import com.lorlator.util.callable.UncheckedCallable;

import java.util.Map;

final class LanguageMapLoadTask implements UncheckedCallable<Map<String, LanguageDescriptor>> {

	final JobProfileGroup manager;
	
	LanguageMapLoadTask(
			final JobProfileGroup manager) {
		this.manager= manager;
	}
	
	@Override
	public final Map<String, LanguageDescriptor> call() {
		return manager.getData().getLanguages();
	}

}
