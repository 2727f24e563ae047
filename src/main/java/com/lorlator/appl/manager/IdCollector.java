/*
 * Walks a learner's drill-down tree as a visitor and adds to the caller's collection the bundle id
 * of every history entry held for each learning module it reaches. It answers true at the learner,
 * job profile and competency levels so the walk goes down to the modules, and false at
 * prerequisites.
 */
package com.lorlator.appl.manager;

import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.learningpath.LearningPathVisitor;
import com.lorlator.appl.transcript.HistoryDescriptor;
import com.lorlator.appl.transcript.UserTrainingHistoryDescriptorData;

import java.util.Collection;
import java.util.Map;

/**
 * Collects the bundle ids of the learner's history entries of the learning modules visited.
 */
public class IdCollector implements LearningPathVisitor {

	private final EntryTransform transform;
	private final Map<String, UserTrainingHistoryDescriptorData> histories;
	private final Collection<String> ids;

	public IdCollector(EntryTransform transform, Map<String, UserTrainingHistoryDescriptorData> histories, Collection<String> ids) {
		this.transform = transform;
		this.histories = histories;
		this.ids = ids;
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
		// A null history map, or a module with no history under its learning id, adds nothing.
		UserTrainingHistoryDescriptorData history = histories == null ? null : histories.get(module.getLearningId());
		if (history != null) {
			for (HistoryDescriptor entry : history.map.values()) {
				if (entry.bundleId != null) {
					// The collection is the caller's, so a bundle id met twice is kept twice in a
					// list and once in a set.
					ids.add(entry.bundleId);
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
