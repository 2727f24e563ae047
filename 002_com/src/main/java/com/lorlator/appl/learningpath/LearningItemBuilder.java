/*
 * Pairs a drill-down module with a user's history map and an optional program transcript id, and
 * turns them into a LearningItem for a given path. findHistory looks up the module's learning id
 * in the history map. It then picks a descriptor by the module's bundle id, narrowed by program
 * transcript id when that id is not blank. Prerequisites come from the path, with an empty list
 * used when the path has none for the learning id.
 */
package com.lorlator.appl.learningpath;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.manager.LearningModuleDrillDownData;
import com.lorlator.appl.transcript.TrainingHistoryDescriptor;
import com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData;
import com.lorlator.util.Validate;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/*
 * Holder object to store a drill-down module and already bound user history data
 */
public final class LearningItemBuilder {
	public final String programTranscriptId;
	public final Map<String, UserTrainingHistoryDescriptorData> userHistory;
	public final LearningModuleDrillDownData drillDown;
	
	public LearningItemBuilder(LearningModuleDrillDownData drillDown, String programTranscriptId,
			Map<String, UserTrainingHistoryDescriptorData> userHistory) {
		this.drillDown=drillDown;
		this.programTranscriptId = programTranscriptId;
		this.userHistory = userHistory;
	}
	
 	final TrainingHistoryDescriptor findHistory() {
 		TrainingHistoryDescriptor histItem = null;
		// A missing history entry leaves histItem null, which toLearningItem passes on and
		// completionDate turns into absent.
		UserTrainingHistoryDescriptorData history = userHistory.get(drillDown.getLearningId());
		if (history != null) {
			if (!Validate.isBlank(programTranscriptId))
				histItem = history.getHistoryDescriptorByProgramTranscriptId(programTranscriptId, drillDown.getLearningModuleDisplay().getBundleId());
			else
				histItem = history.getHistoryDescriptorByBundleId(drillDown.getLearningModuleDisplay().getBundleId());
		}
		return histItem;
 	}

	public final LearningItem toLearningItem(LearningPath<?> path, boolean suppressCompletion) {
		// findHistory runs once here and up to twice more inside completionDate, and each call
		// repeats the map lookup.
		return new LearningItem(findHistory(), 
				programTranscriptId, 
				userHistory, 
				Optional.absent(),
				false, 
				completionDate(),
				prerequisitesFor(path),
				suppressCompletion, 
				drillDown);
	}
 	
	private Optional<List<Prerequisite>> prerequisitesFor(LearningPath<?> path) {
		// firstNonNull replaces a null from the path with an empty list, so the returned Optional
		// is always present.
		return Optional.of(MoreObjects.firstNonNull(path.getPrerequisites(drillDown.getLearningId()), ImmutableList.of()));
	}

	private Optional<Timestamp> completionDate() {
		return findHistory() == null ? Optional.<Timestamp>absent(): Optional.fromNullable(findHistory().completionDate);
	}
	
}
