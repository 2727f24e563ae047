/*
 * Visitor over learning path nodes, with one method each for learner context, job profile,
 * competency, learning module and prerequisite nodes. Each method returns a boolean, and
 * AcceptAllVisitor returns true from all of them.
 */
package com.lorlator.appl.learningpath;

import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.manager.CompetencyDrillDownData;
import com.lorlator.appl.manager.JobProfileDrillDownData;
import com.lorlator.appl.manager.LearningModuleDrillDownData;
import com.lorlator.appl.manager.LearnerContext;

public interface LearningPathVisitor {

	public abstract boolean visitItem(LearnerContext item);
	
	public abstract boolean visitJobProfile(JobProfileDrillDownData jobProfile);
	
	public abstract boolean visitCompetency(CompetencyDrillDownData competencyDrillDownData);
		
	public abstract boolean visitLearningModule(LearningModuleDrillDownData drillDownData);

	public abstract boolean visitPrerequisite(Prerequisite p);
	
}
