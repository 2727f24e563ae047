/*
 * A learning-path visitor that gives each learning module the description of a language found for
 * one of its history entries, passing the module's own title and description along unchanged. Its
 * visit methods return true for items, job profiles, competencies and learning modules, and false
 * for prerequisites.
 */
package com.lorlator.appl.manager;

import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.language.LanguageDescriptor;
import com.lorlator.appl.learningpath.LearningPathVisitor;
import com.lorlator.appl.transcript.HistoryDescriptor;
import com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData;

import java.util.Map;

/**
 * Shows beside each learning module the language of the learner's training in it: the description of the
 * language of the module's history entry, where that language is described.
 */
public class DescriptorApplier implements LearningPathVisitor {

	private final EntryTransform transform;
	private final Map<String, UserTrainingHistoryDescriptorData> histories;
	/**
	 * Keyed by bundle id, matched against each history entry's bundleId, while histories is keyed
	 * by the module's learning id.
	 */
	private final Map<String, LanguageDescriptor> languages;

	public DescriptorApplier(EntryTransform transform, Map<String, UserTrainingHistoryDescriptorData> histories,
			Map<String, LanguageDescriptor> languages) {
		this.transform = transform;
		this.histories = histories;
		this.languages = languages;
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
		// Where either map is null, or the module has no history, the module is left as it is.
		UserTrainingHistoryDescriptorData history = histories == null ? null : histories.get(module.getLearningId());
		if (history != null && languages != null) {
			// Entries are tried in the history map's iteration order, and the first one whose
			// bundle id has a language wins, since the break stops any later entry from
			// overwriting it.
			for (HistoryDescriptor entry : history.map.values()) {
				LanguageDescriptor language = languages.get(entry.bundleId);
				if (language != null) {
					module.useLocalizedTitleAndDescription(module.getTitle(), module.getDescription(), language.getDescription());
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
