package com.lorlator.appl.manager;

import com.lorlator.appl.course.CourseCache;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.appl.learningpath.LearningPathVisitor;
import com.lorlator.core.ContextManager;

import java.sql.Connection;

/**
 * The pass over a learner's job profiles before their history descriptors are applied: it walks every job profile
 * and competency, and into the learning modules and the prerequisites only where asked to, with the user's course
 * cache at hand.
 */
public class DescriptorContext implements LearningPathVisitor {

	private final Connection connection;
	private final ContextManager context;
	private final CourseCache courseCache;
	private final boolean withModules;
	private final boolean withPrerequisites;

	public DescriptorContext(Connection connection, ContextManager context, CourseCache courseCache, boolean withModules,
			boolean withPrerequisites) {
		this.connection = connection;
		this.context = context;
		this.courseCache = courseCache;
		this.withModules = withModules;
		this.withPrerequisites = withPrerequisites;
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
		// Learning modules are walked only when withModules is set.
		return withModules;
	}

	@Override
	public boolean visitLearningModule(LearningModuleDrillDownData module) {
		// Below a module, the walk goes on only when withPrerequisites is set. With withModules
		// off, no module is reached and this flag has no effect here.
		return withPrerequisites;
	}

	@Override
	public boolean visitPrerequisite(Prerequisite prerequisite) {
		// The same switch decides whether the walk goes past a prerequisite.
		return withPrerequisites;
	}
}
