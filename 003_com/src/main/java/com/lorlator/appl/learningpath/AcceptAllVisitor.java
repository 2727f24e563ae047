/*
 * Implements every visit method of LearningPathVisitor by returning true, whatever node is passed,
 * including null. It keeps no state, so one instance behaves the same for every traversal.
 */
package com.lorlator.appl.learningpath;

import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.manager.CompetencyDrillDownData;
import com.lorlator.appl.manager.JobProfileDrillDownData;
import com.lorlator.appl.manager.LearningModuleDrillDownData;
import com.lorlator.appl.manager.LearnerContext;

public class AcceptAllVisitor implements LearningPathVisitor {

	@Override
	public boolean visitItem(LearnerContext item) {
		return true;
	}

	@Override
	public boolean visitJobProfile(JobProfileDrillDownData jobProfile) {
		return true;
	}

	@Override
	public boolean visitCompetency(CompetencyDrillDownData competencyDrillDownData) {
		return true;
	}

	@Override
	public boolean visitLearningModule(LearningModuleDrillDownData drillDownData) {
		return true;
	}

	@Override
	public boolean visitPrerequisite(Prerequisite p) {
		return true;
	}

}
