/*
 * Builds a LearningItem for one learning module from the user's training history and an optional
 * program transcript id. The history entry for the module's learning id is narrowed to one
 * descriptor by bundle id, and also by transcript id when one is given. That descriptor, its
 * completion date and the path's prerequisites for the module are passed to the LearningItem
 * constructor.
 */
package com.lorlator.appl.learningpath;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.manager.LearningModuleDrillDownData;
import com.lorlator.appl.transcript.HistoryDescriptor;
import com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData;
import com.lorlator.util.Validate;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public final class LearningItemBuilder {

	public final LearningModuleDrillDownData module;
	public final String programTranscriptId;
	public final Map<String, UserTrainingHistoryDescriptorData> userHistory;
	
	public LearningItemBuilder(LearningModuleDrillDownData module, String programTranscriptId, Map<String, UserTrainingHistoryDescriptorData> userHistory) {
		this.module= module;
		this.programTranscriptId= programTranscriptId;
		this.userHistory = userHistory;
	}
	
	/**
	 * Returns null when the user has no history for the module's learning id; otherwise the lookup
	 * may still return null if no descriptor matches.
	 */
	final HistoryDescriptor findHistory() {
		final UserTrainingHistoryDescriptorData historyById= userHistory.get(module.getLearningId());
		HistoryDescriptor historyDescriptor= null;
		if (historyById!=null) {
			if (Validate.isBlank(programTranscriptId)) historyDescriptor= historyById.getHistoryDescriptorByBundleId(module.getLearningModuleDisplay().getBundleId());
    		else historyDescriptor= historyById.getHistoryDescriptorByProgramTranscriptId(programTranscriptId, module.getLearningModuleDisplay().getBundleId());
    	}
		return historyDescriptor;
	}
	
	public final LearningItem toLearningItem(final LearningPath<?> path, final boolean atomic) {
		return new LearningItem(
				findHistory(),
				programTranscriptId,
				userHistory,
				Optional.absent(),
				false,
				completionDate(),
				prerequisitesFrom(path),
				atomic,
				module);
	}
	
	private Optional<List<Prerequisite>> prerequisitesFrom(LearningPath<?> path) {
		// A module with no prerequisites in the path gets an empty list, so the result is always
		// present and never wraps null.
		return Optional.of(MoreObjects.firstNonNull(path.getPrerequisites(module.getLearningId()), ImmutableList.<Prerequisite>of()));
	}

	private Optional<Timestamp> completionDate() {
		// Absent both when no history descriptor is found and when the one found has no completion
		// date.
		return findHistory()==null? Optional.absent() : Optional.fromNullable(findHistory().completionDate);
	}
}
