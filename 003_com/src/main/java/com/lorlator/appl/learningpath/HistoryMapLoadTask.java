/*
 * Callable that reads the user training histories, keyed by string, from a job profile group. The
 * read happens when call runs, not when the task is built, so it sees the group's data at that
 * moment.
 */
package com.lorlator.appl.learningpath;

import com.lorlator.appl.manager.JobProfileGroup;
import com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData;
import com.lorlator.util.callable.UncheckedCallable;

import java.util.Map;

final class HistoryMapLoadTask implements UncheckedCallable<Map<String, UserTrainingHistoryDescriptorData>> {

	final JobProfileGroup manager;
	
	HistoryMapLoadTask(
			final JobProfileGroup manager) {
		this.manager= manager;
	}
	
	@Override
	public final Map<String, UserTrainingHistoryDescriptorData> call() {
		return manager.getData().getHistories();
	}

	
}
