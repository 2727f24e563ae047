/*
 * Walks a learning path and replaces the name and description of job profiles and competencies
 * with the title and text of the language bundle that BundleSelector picks for the given user. Job
 * profiles and plain items let the walk continue into their children. Competencies, learning
 * modules and prerequisites stop it, so nothing below them is changed.
 */
package com.lorlator.appl.manager;

import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.language.BundleSelector;
import com.lorlator.appl.learningpath.LearningPathVisitor;
import com.lorlator.appl.user.User;
import com.lorlator.dao.content.CompetencyContent;
import com.lorlator.dao.content.JobProfileContent;

public class LanguageBundleVisitor implements LearningPathVisitor {

	private final User user;
	
	public LanguageBundleVisitor(User user) {
		this.user = user;
	}
	
	@Override
	public boolean visitItem(LearnerContext group) {
		return true;
	}

	@Override
	public boolean visitJobProfile(JobProfileDrillDownData jobProfile) {
		if(!jobProfile.getLanguageBundles().isEmpty()) {
			JobProfileContent contentBundle = BundleSelector.selectBundle(user, jobProfile.getLanguageBundles());
			jobProfile.setJobProfileName(contentBundle.getTitle());
			jobProfile.setDesc(contentBundle.getBody());
		}
		return true;
	}

	@Override
	public boolean visitCompetency(CompetencyDrillDownData competency) {
		// An empty bundle list leaves the stored name and description unchanged.
		if(!competency.getLanguageBundles().isEmpty()) {
			CompetencyContent compecencyBundle = BundleSelector.selectBundle(user, competency.getLanguageBundles());
			competency.setCompetencyName(compecencyBundle.getTitle());
			competency.setDesc(compecencyBundle.getSummary());
		}
		// No need to visit its children 
		return false;
	}

	@Override
	public boolean visitLearningModule(LearningModuleDrillDownData module) {
		// No need to visit its children
		return false;
	}

	@Override
	public boolean visitPrerequisite(Prerequisite prerequisite) {
		// No need to visit its children
		return false;
	}

}
