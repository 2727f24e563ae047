package com.lorlator.appl.manager;

import com.lorlator.appl.learningpath.LearningPathNode;
import com.lorlator.appl.learningpath.LearningPathVisitor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The root of a learner's drill-down: the learner and the job profiles assigned to him, keyed by
 * job profile id.
 */
public class JobProfileLearner extends LearnerContext implements LearningPathNode {

	/**
	 * Keeps the order of the given profiles. A repeated profile id replaces the earlier profile in
	 * its first position.
	 */
	private final Map<String, JobProfileDrillDownData> jobProfiles = new LinkedHashMap<String, JobProfileDrillDownData>();

	public JobProfileLearner(String userId, Collection<JobProfileDrillDownData> jobProfiles) {
		super(userId);
		for (JobProfileDrillDownData jobProfile : jobProfiles) {
			this.jobProfiles.put(jobProfile.getJobProfileId(), jobProfile);
		}
	}

	/**
	 * Created empty with the learner. It is filled through getHistoryData.
	 */
	private final HistoryData historyData = new HistoryData();

	/** The learner's training history and its languages, as the drill-down shows them. */
	public HistoryData getHistoryData() {
		return historyData;
	}

	public Map<String, JobProfileDrillDownData> getJobProfileMap() {
		// The live map: changes to it change what accept walks.
		return jobProfiles;
	}

	public List<JobProfileDrillDownData> getJobProfiles() {
		// A new list each call. Changing it doesn't change the learner.
		return new ArrayList<JobProfileDrillDownData>(jobProfiles.values());
	}

	/**
	 * The job profiles are visited only when the visitor returns true for the learner.
	 */
	@Override
	public void accept(LearningPathVisitor visitor) {
		if (visitor.visitItem(this)) {
			for (JobProfileDrillDownData jobProfile : jobProfiles.values()) {
				jobProfile.accept(visitor);
			}
		}
	}
}
