/*
 * At each learning module of the drill-down tree, this visitor takes the first history entry whose
 * bundle has details present in the given map and gives the module that bundle's title and
 * summary. It answers true on the way down to the modules and false at prerequisites.
 */
package com.lorlator.appl.manager;

import com.google.common.base.Optional;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.language.ActionMetadata;
import com.lorlator.appl.learningpath.LearningPathVisitor;
import com.lorlator.appl.transcript.HistoryDescriptor;
import com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData;

import java.util.Map;

/**
 * Shows each learning module under the title and summary of the language bundle of the learner's history entry,
 * where the details of that bundle were found.
 */
public class OptionalDetailsApplier implements LearningPathVisitor {

	private final EntryTransform transform;
	private final Map<String, UserTrainingHistoryDescriptorData> histories;
	private final Map<String, Optional<ActionMetadata>> details;

	public OptionalDetailsApplier(EntryTransform transform, Map<String, UserTrainingHistoryDescriptorData> histories,
			Map<String, Optional<ActionMetadata>> details) {
		this.transform = transform;
		this.histories = histories;
		this.details = details;
	}

	@Override
	public boolean visitItem(LearnerContext item) {
		return true;
	}

	@Override
	public boolean visitJobProfile(JobProfileDrillDownData jobProfile) {
		return true;
	}

	@Override
	public boolean visitCompetency(CompetencyDrillDownData competency) {
		return true;
	}

	@Override
	public boolean visitLearningModule(LearningModuleDrillDownData module) {
		// Nothing changes when either map is null or the module has no history under its learning
		// id.
		UserTrainingHistoryDescriptorData history = histories == null ? null : histories.get(module.getLearningId());
		if (history != null && details != null) {
			for (HistoryDescriptor entry : history.map.values()) {
				// Null here means no bundle or a bundle never looked up, while an absent Optional
				// means a lookup without result; both move on to the next entry.
				Optional<ActionMetadata> found = entry.bundleId == null ? null : details.get(entry.bundleId);
				if (found != null && found.isPresent()) {
					// The module's current localized text is passed back, so only the title and
					// description change.
					module.useLocalizedTitleAndDescription(found.get().getTitle(), found.get().getSummary(),
							module.getLearningModuleDisplay().getLocalizedText());
					// The first entry with details wins, in the order the history map yields its
					// values.
					break;
				}
			}
		}
		return true;
	}

	@Override
	public boolean visitPrerequisite(Prerequisite prerequisite) {
		return false;
	}
}
